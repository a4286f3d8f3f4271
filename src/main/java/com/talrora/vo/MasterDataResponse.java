/*
 * Top-level master data reply: a version string, an avatar image URL and the categorized value
 * lists.
 */
package com.talrora.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MasterDataResponse implements Serializable{
	
	/**
	 * The same key is sent in FilterSettingsRequest.
	 */
	@JsonProperty("masterDataVersion")
	public String masterDataVersion;
	
	@JsonProperty("avatarImageUrl")
	public String avatarImageUrl;
	
	@JsonProperty("properties")
	public MasterDataProperties properties;
	
}
