/*
 * Jackson-mapped login result: the user's identity, profile fields, string-valued flags and a
 * session key. Unknown keys are ignored.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginResponse {
	
	@JsonProperty("userId")
	public String userId;
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("email")
	public String email;
	
	@JsonProperty("phone")
	public String phone;
	
	@JsonProperty("firstName")
	public String firstName;
	
	@JsonProperty("lastName")
	public String lastName;
	
	@JsonProperty("regStatusName")
	public String regStatusName;
	
	@JsonProperty("stupidCancerNews")
	public String stupidCancerNews;
	
	@JsonProperty("talroraNewsUpdate")
	public String talroraNewsUpdate;
	
	@JsonProperty("screenLockPin")
	public String screenLockPin;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("dateOfBirth")
	public String dateOfBirth;
	
	@JsonProperty("searchQryString")
	public String searchQryString;
	
	@JsonProperty("avatarImageId")
	public String avatarImageId;
	
	@JsonProperty("aboutMe")
	public String aboutMe;
	
	@JsonProperty("displayName")
	public String displayName;
	
	/**
	 * Kept as a string, not a boolean.
	 */
	@JsonProperty("resetPasswordFlag")
	public String resetPasswordFlag;
	
	@JsonProperty("location")
	public String location;	
	
	/**
	 * The same key is used in FilterSettingsRequest.
	 */
	@JsonProperty("propertyIdCount")
	public String propertyIdCount;
	
	/**
	 * Chat id under the same key as in the connection details classes.
	 */
	@JsonProperty("userChatId")
	public String userChatId;
	
	/**
	 * JsonIgnore keeps this field out of both parsing and serialization, so it is never read from
	 * or written to JSON and must be set in code.
	 */
	@JsonIgnore
	public String password;

}
