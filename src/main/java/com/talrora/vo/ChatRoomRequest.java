/*
 * Jackson-mapped request carrying only a user name and session key for chat room calls.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ChatRoomRequest {
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;

}
