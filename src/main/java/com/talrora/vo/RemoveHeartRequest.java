/*
 * Request body giving the acting user's name and session key and the target user whose heart is
 * removed; extra JSON keys are ignored.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveHeartRequest {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("targetUserName")
    public String targetUserName;
    @JsonProperty("sessionKey")
    public String sessionKey;
}
