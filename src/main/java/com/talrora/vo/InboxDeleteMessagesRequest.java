/*
 * Request that deletes a batch of inbox messages, identified by a list of message id strings.
 */
package com.talrora.vo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class InboxDeleteMessagesRequest {

	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("messageIdList")
	public ArrayList<String> messageIdList;
}
