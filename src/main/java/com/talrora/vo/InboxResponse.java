/*
 * Jackson-mapped inbox page: a total message count plus per-message details.
 */
package com.talrora.vo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class InboxResponse {
	
	
	@JsonProperty("msgCount")
	public int msgCount;

	/**
	 * Starts as an empty list, so it stays non-null when the key is absent.
	 */
	@JsonProperty("inboxMessageList")
	public ArrayList<InboxDetails> inboxMessageList = new ArrayList<InboxDetails>();

	/**
	 * Unlike the outer class, this is not marked to ignore unknown keys.
	 */
	public static class InboxDetails {
		
		@JsonProperty("messageId")
		public String messageId;
		
		@JsonProperty("userName")
		public String userName;
		
		@JsonProperty("readStatus")
		public String readStatus;
		
		@JsonProperty("subject")
		public String subject;
		
		@JsonProperty("feedback")
		public String feedback;
		
		@JsonProperty("createDate")
		public String createDate;
	}
}
