/*
 * Jackson-mapped response holding a list of blocked users; unknown JSON keys are ignored at both
 * the outer and nested level, so extra fields do not fail parsing.
 */
package com.talrora.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BlockedUsersResponse implements Serializable{
	
		
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class BlockedUser {
		@JsonProperty("email")
		public String email;
		
		@JsonProperty("avatarImageId")
		public String avatarImageId;
		
		@JsonProperty("reportStatus")
		public String reportStatus;
		
		@JsonProperty("lastName")
		public String lastName;
		
		@JsonProperty("userName")
		public String userName;
		
		/**
		 * Held as a string, so any arithmetic must parse it first.
		 */
		@JsonProperty("heartCount")
		public String heartCount;
		
		@JsonProperty("firstName")
		public String firstName;
	}
	
	@JsonProperty("blockedUsers")
	public ArrayList<BlockedUser> blockedUsers;
	
	
}
