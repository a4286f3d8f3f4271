/*
 * Request body identifying the caller by name and session key and naming, by userChatId, the user
 * whose details are wanted; unknown JSON keys are ignored.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsRequest {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("userChatId")
    public String userChatId;
    @JsonProperty("sessionKey")
    public String sessionKey;
}
