/*
 * Jackson-mapped response whose single field reports the deletion flag as a string.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ChatRoomResponse {
	
	@JsonProperty("isDeleted")
	public String isDeleted;

}
