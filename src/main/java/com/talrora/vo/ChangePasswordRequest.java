/*
 * Jackson-mapped request for a password change, sending the current password alongside the new one
 * under a user session.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ChangePasswordRequest {
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("password")
	public String password;
	
	@JsonProperty("newPassword")
	public String newPassword;		

}
