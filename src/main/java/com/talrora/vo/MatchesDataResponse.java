/*
 * Jackson-mapped page of match results: start offset, total found and top score, all as strings,
 * plus the matched user documents from docs.
 */
package com.talrora.vo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MatchesDataResponse {
	
	@JsonProperty("start")
	public String start;
	
	@JsonProperty("numFound")
	public String numFound;
	
	@JsonProperty("maxScore")
	public String maxScore;
	
	@JsonProperty("docs")
	public ArrayList<MatchesDataDocs> matchDocs;
}
