/*
 * Push notification payload whose fields all map to JSON strings; the content-available key holds
 * a hyphen, which a Java name cannot, so @JsonProperty binds it to contentAvailable.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushResponse {
    @JsonProperty("to")
    public String to;
    @JsonProperty("from")
    public String from;
    @JsonProperty("content-available")
    public String contentAvailable;
    @JsonProperty("username")
    public String username;
    @JsonProperty("alert")
    public String alert;
    @JsonProperty("deviceToken")
    public String deviceToken;
    @JsonProperty("sound")
    public String sound;
    @JsonProperty("code")
    public String code;
    @JsonProperty("message")
    public String message;
}
