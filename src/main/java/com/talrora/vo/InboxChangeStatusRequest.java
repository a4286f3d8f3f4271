/*
 * Request that updates the read status of a batch of inbox messages, one entry per message id.
 */
package com.talrora.vo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class InboxChangeStatusRequest {
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("readStatusList")
	public ArrayList<ReadStatusList> readStatusList;
	
	/**
	 * Each entry pairs a message id with its new read status.
	 */
	public static class ReadStatusList{
		
		@JsonProperty("readStatus")
		public String readStatus;
		
		@JsonProperty("messageId")
		public String messageId;
	}

}
