/*
 * Jackson-mapped group of reference value lists, one per property category, nested under
 * properties in MasterDataResponse. Each field binds to a JSON key that is a human-readable label,
 * spaces and slashes included. A label missing from the JSON leaves its field null, and unknown
 * labels are ignored rather than failing the parse.
 */
package com.talrora.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MasterDataProperties implements Serializable{
	
	@JsonProperty("Cancer")
	public ArrayList<MasterDataPropertyValues> cancer;
	
	@JsonProperty("Cancer Stage")
	public ArrayList<MasterDataPropertyValues> cancerStage;
	
	@JsonProperty("Caregiver Type")
	public ArrayList<MasterDataPropertyValues> caregiverType;
	
	@JsonProperty("Children")
	public ArrayList<MasterDataPropertyValues> children;
	
	@JsonProperty("Concerns")
	public ArrayList<MasterDataPropertyValues> concerns;
	
	@JsonProperty("Connection Status")
	public ArrayList<MasterDataPropertyValues> connectionStatus;
	
	@JsonProperty("Gender")
	public ArrayList<MasterDataPropertyValues> gender;
	
	@JsonProperty("Mood")
	public ArrayList<MasterDataPropertyValues> mood;
	
	@JsonProperty("Parental Status")
	public ArrayList<MasterDataPropertyValues> parentalStatus;
	
	@JsonProperty("I am")
	public ArrayList<MasterDataPropertyValues> personType;
	
	/**
	 * The slash is part of the key, not a path.
	 */
	@JsonProperty("Race/Ethnicity")
	public ArrayList<MasterDataPropertyValues> raceEthnicity;
	
	@JsonProperty("Relationship Status")
	public ArrayList<MasterDataPropertyValues> relationshipStatus;
	
	@JsonProperty("Reporting Reason")
	public ArrayList<MasterDataPropertyValues> reportReason;
	
	@JsonProperty("Sexual Orientation")
	public ArrayList<MasterDataPropertyValues> sexualOrientation;
	
	@JsonProperty("Side Effects")
	public ArrayList<MasterDataPropertyValues> sideEffects;
	
	@JsonProperty("Treatment Stage")
	public ArrayList<MasterDataPropertyValues> treatmentStage;
	
	@JsonProperty("Treatment Type")
	public ArrayList<MasterDataPropertyValues> treatmentType;
	
	/**
	 * Avatar images are listed as ordinary property values, like the other categories.
	 */
	@JsonProperty("Avatar Image")
	public ArrayList<MasterDataPropertyValues> avatarImg;

}
