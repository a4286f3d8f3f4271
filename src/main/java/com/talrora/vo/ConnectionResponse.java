/*
 * Jackson-mapped response for a page of a user's connections: a response code and message, plus
 * per-user details read from the responseObject key. Unknown keys are skipped at both levels. The
 * nested ConnectionDetails is a separate class from the same-named one in FavoritesResponse.
 */
package com.talrora.vo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ConnectionResponse {
	
	@JsonProperty("responseCode")
	public String responseCode;
	
	@JsonProperty("message")
	public String message;
	
	/**
	 * Has no JsonProperty annotation, so Jackson matches it by the field name startIndex.
	 */
	public int startIndex;
	
	@JsonProperty("responseObject")
	public ArrayList<ConnectionDetails> connectionList;
	
		
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ConnectionDetails {
		
		@JsonProperty("email")
		public String email;
		
		@JsonProperty("avatarImageId")
		public String avatarImageId;
		
		@JsonProperty("blockedStatus")
		public String blockedStatus;
		
		@JsonProperty("connectionCreatedDate")
		public String connectionCreatedDate;
		
		@JsonProperty("connectionStatusName")
		public String connectionStatusName;
		
		@JsonProperty("dateOfBirth")
		public String dateOfBirth;
		
		@JsonProperty("createDate")
		public String createDate;
		
		@JsonProperty("firstName")
		public String firstName;
		
		@JsonProperty("lastName")
		public String lastName;
		
		@JsonProperty("location")
		public String location;
		
		@JsonProperty("reportStatus")
		public String reportStatus;
		
		@JsonProperty("heartCount")
		public String heartCount;
		
		@JsonProperty("messageStarted")
		public String messageStarted;
		
		@JsonProperty("userName")
		public String userName;
		
		@JsonProperty("userChatId")
		public String userChatId;
			
		/**
		 * Not annotated, so it is filled only if the JSON carries a displayName key; otherwise it
		 * stays null for callers to set.
		 */
		public String displayName;
		
	}	
}
