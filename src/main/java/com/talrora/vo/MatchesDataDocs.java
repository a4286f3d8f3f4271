/*
 * Jackson-mapped, Serializable record for one matched user document in MatchesDataResponse's docs
 * list. Nearly every value, including age, score and distance, is held as a string. Only
 * propertyRefId, userPropertyId and targetUserId are lists. Unknown keys are ignored, so extra
 * document fields do not break parsing.
 */
package com.talrora.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MatchesDataDocs implements Serializable{
	
	@JsonProperty("userDeleted")
	public String userDeleted;
	
	@JsonProperty("noHeart")
	public String noHeart;
	
	@JsonProperty("regStatusName")
	public String regStatusName;
	
	@JsonProperty("talroraNewsUpdate")
	public String talroraNewsUpdate;
	
	@JsonProperty("email")
	public String email;
	
	@JsonProperty("patientTypeOther")
	public String patientTypeOther;
	
	/**
	 * The underscored JSON key _version_ maps to the plain field name version.
	 */
	@JsonProperty("_version_")
	public String version;
	
	@JsonProperty("stupidCancerNews")
	public String stupidCancerNews;
	
	@JsonProperty("connectionStatusName")
	public String connectionStatusName;
	
	@JsonProperty("avatarImageId")
	public String avatarImageId;
	
	@JsonProperty("sumTerm")
	public String sumTerm;
	
	@JsonProperty("place")
	public String place;
	
	@JsonProperty("age")
	public String age;
	
	@JsonProperty("propertyRefId")
	public ArrayList<String> propertyRefId;
	
	/**
	 * Key _dist_ maps to dist; the distance arrives as a string and must be parsed before
	 * comparing.
	 */
	@JsonProperty("_dist_")
	public String dist;
	
	@JsonProperty("userStatusName")
	public String userStatusName;
	
	@JsonProperty("displayName")
	public String displayName;
	
	@JsonProperty("gender")
	public String gender;
	
	@JsonProperty("userPropertyId")
	public ArrayList<String> userPropertyId;
	
	@JsonProperty("targetUserId")
	public ArrayList<String> targetUserId;
	
	/**
	 * A single string, unlike the list-valued targetUserId.
	 */
	@JsonProperty("bookmarkedUsers")
	public String bookmarkedUsers;		
		
	@JsonProperty("regStatusId")
	public String regStatusId;
	
	@JsonProperty("patientType")
	public String patientType;
	
	@JsonProperty("isSearchable")
	public String isSearchable;
	
	@JsonProperty("lastName")
	public String lastName;
	
	@JsonProperty("cancer")
	public String cancer;
	
	@JsonProperty("userStatusId")
	public String userStatusId;
	
	@JsonProperty("userId")
	public String userId;
	
	@JsonProperty("userName")
	public String userName;
	
	@JsonProperty("zipcode")
	public String zipcode;
	
	@JsonProperty("firstName")
	public String firstName;
	
	@JsonProperty("location")
	public String location;
	
	@JsonProperty("country")
	public String country;
	
	@JsonProperty("phone")
	public String phone;
	
	/**
	 * The key is capitalized as Address, unlike every other key here, so a lowercase address key
	 * would not bind.
	 */
	@JsonProperty("Address")
	public String address;
	
	/**
	 * Score is held as text, so parse it before sorting.
	 */
	@JsonProperty("score")
	public String score;
	
	@JsonProperty("city")
	public String city;
	
	@JsonProperty("cancerStage")
	public String cancerStage;
	
	@JsonProperty("createDate")
	public String createDate;
}
