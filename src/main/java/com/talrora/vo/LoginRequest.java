/*
 * Login credentials plus the device token and device type name sent with them.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginRequest {

	@JsonProperty("userName")
	public String userName;

	@JsonProperty("password")
	public String password;

	@JsonProperty("deviceToken")
	public String deviceToken;

	@JsonProperty("deviceTypeName")
	public String deviceTypeName;

}
