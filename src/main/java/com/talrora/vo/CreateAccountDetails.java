/*
 * Jackson writes each public field under the JSON key of the same name. When JSON is read into
 * this class, keys with no matching field are skipped instead of failing.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of createUserAccount. The password is sent AES-encrypted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateAccountDetails {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("email")
    public String email;
    @JsonProperty("phone")
    public String phone;
    @JsonProperty("password")
    public String password;
}
