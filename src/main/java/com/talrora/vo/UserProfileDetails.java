/*
 * Full user profile as exchanged in JSON: session key, contact and location details, account
 * status, counts, preferences and a list of typed profile properties. Every scalar is a String, so
 * numeric or flag values must be parsed by callers. The profile and its nested Properties are both
 * Serializable, so a whole profile, list included, can pass through Java serialization.
 */
package com.talrora.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileDetails implements Serializable {

    @JsonProperty("userId")
    public String userId;
    @JsonProperty("userName")
    public String userName;
    @JsonProperty("sessionKey")
    public String sessionKey;
    @JsonProperty("email")
    public String email;
    @JsonProperty("location")
    public String location;
    @JsonProperty("regStatusName")
    public String regStatusName;
    @JsonProperty("createDate")
    public String createDate;
    @JsonProperty("locationFlag")
    public String locationFlag;
    @JsonProperty("connectionStatusId")
    public String connectionStatusId;
    @JsonProperty("heartCount")
    public String heartCount;
    @JsonProperty("propertyIdCount")
    public String propertyIdCount;
    @JsonProperty("talroraNewsUpdate")
    public String talroraNewsUpdate;
    @JsonProperty("stupidCancerNews")
    public String stupidCancerNews;
    @JsonProperty("displayName")
    public String displayName;
    @JsonProperty("avatarImageId")
    public String avatarImageId;
    @JsonProperty("firstName")
    public String firstName;
    @JsonProperty("lastName")
    public String lastName;
    @JsonProperty("dateOfBirth")
    public String dateOfBirth;
    @JsonProperty("place")
    public String place;
    @JsonProperty("city")
    public String city;
    @JsonProperty("country")
    public String country;
    /**
     * The JSON key is all lower case while the field is camel case; the annotation keeps the two
     * matched.
     */
    @JsonProperty("zipcode")
    public String zipCode;
    @JsonProperty("aboutMe")
    public String aboutMe;
    @JsonProperty("lastSeenDate")
    public String lastSeenDate;
    @JsonProperty("screenLockPin")
    public String screenLockPin;
    /**
     * Null when the JSON has no properties key; its elements are the nested Properties type, which
     * must stay Serializable for the outer object to serialize.
     */
    @JsonProperty("properties")
    public ArrayList<Properties> properties;
    @JsonProperty("masterDataVersion")
    public String masterDataVersion;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Properties implements Serializable {
        @JsonProperty("propertyTypeId")
        public String propertyTypeId;
        @JsonProperty("id")
        public String id;
        @JsonProperty("type")
        public String type;
        /**
         * Has no annotation, but as a public field Jackson still binds it under the name value.
         */
        public String value;
        @JsonProperty("other")
        public String other;
        @JsonProperty("recordStatus")
        public String recordStatus;
        @JsonProperty("level")
        public String level;
    }
}
