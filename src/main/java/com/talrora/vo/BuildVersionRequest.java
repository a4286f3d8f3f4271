/*
 * Request carrying a session plus device model, OS and build major/minor versions.
 */
package com.talrora.vo;

public class BuildVersionRequest {
	public String userName;	
	public String sessionKey;	
	public String deviceModel;
	public String buildMajorVersion;
	public String buildMinorVersion;
	public String osVersion;
}
