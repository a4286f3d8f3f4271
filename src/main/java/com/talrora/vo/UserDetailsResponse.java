package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user behind a chat id (getUsername). ChatRoom takes email as the user name it opens the
 * profile and checks the blocked list with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsResponse {
    @JsonProperty("email")
    public String email;
    @JsonProperty("userChatId")
    public String userChatId;
}
