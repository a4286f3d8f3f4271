/*
 * Request body naming the sender, with their session key, and the target user when a conversation
 * starts; unknown JSON keys are skipped on reading, and messageStarted travels as a string, not a
 * boolean.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStartRequest {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("sessionKey")
    public String sessionKey;
    @JsonProperty("targetUserName")
    public String targetUserName;
    @JsonProperty("messageStarted")
    public String messageStarted;
}
