/*
 * Jackson-mapped request naming the acting user, their session key and the user who receives the
 * heart.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HeartRequest {
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("targetUserName")
	public String targetUserName;

}
