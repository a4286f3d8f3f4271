/*
 * Abuse report body: the reporter with session key, the reported user, a numeric reason and
 * free-text comments.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportAbuseRequest {
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("targetUserName")
    public String targetUserName;
    @JsonProperty("sessionKey")
    public String sessionKey;
    @JsonProperty("reasonId")
    public int reasonId;
    @JsonProperty("comments")
    public String comments;
}
