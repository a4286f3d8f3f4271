/*
 * Request body pairing a user name with the verification code the user entered; unknown JSON keys
 * are ignored on reading.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyAccountRequest {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("verificationCode")
    public String verificationCode;
}
