/*
 * Jackson-mapped request carrying a user's match filter settings under a session. These cover
 * profile attributes, location and age filters, a search string and the master data version. Every
 * value, including distance, age limits and counts, is a string, so the receiver must parse it.
 */
package com.talrora.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FilterSettingsRequest {
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("sessionKey")
	public String sessionKey;
	
	@JsonProperty("myCancerType")
	public String myCancerType;
	
	@JsonProperty("myCancerStage")
	public String myCancerStage;
	
	@JsonProperty("myTreatmentType")
	public String myTreatmentType;
	
	@JsonProperty("myTreatmentStage")
	public String myTreatmentStage;
	
	@JsonProperty("mySideEffects")
	public String mySideEffects;
	
	@JsonProperty("myConcerns")
	public String myConcerns;
	
	@JsonProperty("myMood")
	public String myMood;
	
	@JsonProperty("caregivers")
	public String caregivers;
	
	@JsonProperty("patients")
	public String patients; 
	
	@JsonProperty("regStatusName")
	public String regStatusName; 	
	
	
	/**
	 * Distance is held as a string; this class fixes no unit for it.
	 */
	@JsonProperty("distance")
	public String distance;
	
	@JsonProperty("searchQryString")
	public String searchQryString;
	
	
	/**
	 * Filter toggles are strings rather than booleans.
	 */
	@JsonProperty("filterByLocation")
	public String filterByLocation;
	
	@JsonProperty("filterByAge")
	public String filterByAge;
	
	@JsonProperty("lowerAgeLimit")
	public String lowerAgeLimit;
	
	@JsonProperty("upperAgeLimit")
	public String upperAgeLimit;
	
	@JsonProperty("myRace")
	public String myRace;
	
	@JsonProperty("myRelationshipStatus")
	public String myRelationshipStatus;
	
	@JsonProperty("mySexualOrientation")
	public String mySexualOrientation;
	
	@JsonProperty("myGender")
	public String myGender;
	
	@JsonProperty("myParentalStatus")
	public String myParentalStatus;	

	
	/**
	 * The same key also appears in LoginResponse.
	 */
	@JsonProperty("propertyIdCount")
	public String propertyIdCount;

	/**
	 * Matches the masterDataVersion key of MasterDataResponse.
	 */
	@JsonProperty("masterDataVersion")
	public String masterDataVersion;
}
