/*
 * Carries a user's pending request count and unread message count; both arrive as strings and must
 * be parsed before any arithmetic, and unknown keys are ignored.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestCountResponse {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("requestCount")
    public String requestCount;
    @JsonProperty("unreadMsgCount")
    public String unreadMsgCount;
}
