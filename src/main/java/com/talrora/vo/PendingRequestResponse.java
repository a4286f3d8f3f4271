/*
 * Jackson reads the pending-requests reply into two lists of nested records. The outer class and
 * both nested classes skip unknown JSON keys and are Serializable. Received entries carry a
 * bookmarkStatus that sent entries lack; otherwise both record the other member's user name, names
 * and avatar id.
 */
package com.talrora.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Requests received from other users and requests this user has sent. Either list may be
 * missing or null.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PendingRequestResponse implements Serializable{

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class PendingRequest implements Serializable{
		@JsonProperty("userName")
		public String userName;

		@JsonProperty("firstName")
		public String firstName;

		@JsonProperty("lastName")
		public String lastName;

		@JsonProperty("avatarImageId")
		public String avatarImageId;

		@JsonProperty("bookmarkStatus")
		public String bookmarkStatus;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class PendingConnection implements Serializable{
		@JsonProperty("userName")
		public String userName;

		@JsonProperty("firstName")
		public String firstName;

		@JsonProperty("lastName")
		public String lastName;

		@JsonProperty("avatarImageId")
		public String avatarImageId;
	}

	/**
	 * Holds the requests other members sent to this user, one PendingRequest each.
	 */
	@JsonProperty("receivedRequests")
	public ArrayList<PendingRequest> receivedRequests;

	/**
	 * The JSON key is sendRequests, spelled as it stands; each entry is a request this user sent.
	 */
	@JsonProperty("sendRequests")
	public ArrayList<PendingConnection> sendRequests;
}
