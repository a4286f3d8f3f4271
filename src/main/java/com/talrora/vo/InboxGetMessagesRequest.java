/*
 * Paged inbox fetch; unlike ConnectionRequest, startIndex and noRows are sent as strings.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonProperty;

public class InboxGetMessagesRequest {
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("startIndex")
	public String startIndex;
	
	@JsonProperty("noRows")
	public String noRows;

}
