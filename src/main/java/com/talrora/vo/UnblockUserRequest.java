/*
 * Request body naming the user, their session key and the user to unblock; it lacks ignoreUnknown,
 * so under Jackson's default settings reading JSON with extra keys into it fails.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonProperty;

public class UnblockUserRequest {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("sessionKey")
    public String sessionKey;
    @JsonProperty("targetUserName")
    public String targetUserName;
}
