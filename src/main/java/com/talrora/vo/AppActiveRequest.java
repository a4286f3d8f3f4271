/*
 * Request holder pairing a user's session with an in-app activity flag.
 */
package com.talrora.vo;

public class AppActiveRequest {

	public String userName;
	public String sessionKey;
	public String isUserActiveInApp;
}
