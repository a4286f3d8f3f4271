/*
 * One reference value: its id, display value and owning property type id, plus default and
 * other-description flags, all as strings.
 */
package com.talrora.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MasterDataPropertyValues implements Serializable {
	
	@JsonProperty("id")
	public String id;
	
	@JsonProperty("value")
	public String value;

	@JsonProperty("propertyTypeId")
	public String propertyTypeId;

	@JsonProperty("isDefault")
	public String isDefault;
	
	@JsonProperty("isOtherDesc")
	public String isOtherDesc;		
}
