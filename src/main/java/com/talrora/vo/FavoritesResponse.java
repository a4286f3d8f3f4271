/*
 * Jackson-mapped, Serializable response listing hearted users, read from the heartedUsers key into
 * connectionList. Its nested ConnectionDetails has the same fields as the one in
 * ConnectionResponse. It is a separate Serializable class, though, so the two are not
 * interchangeable. The outer class ignores unknown keys; the nested class carries no such
 * annotation.
 */
package com.talrora.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FavoritesResponse implements Serializable{
	
	@JsonProperty("responseCode")
	public String responseCode;
	
	@JsonProperty("message")
	public String message;
	
	@JsonProperty("heartedUsers")
	public ArrayList<ConnectionDetails> connectionList;
	
	
	public static class ConnectionDetails implements Serializable{
		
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
		 * Unannotated, so it is set only if the JSON has a displayName key and is otherwise null.
		 */
		public String displayName;
		
	}	

}
