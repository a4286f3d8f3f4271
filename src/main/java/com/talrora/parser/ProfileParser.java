/*
 * Extracts "responseObject" from the server JSON and binds it into UserProfileDetails with
 * BaseParser. Malformed JSON or a missing key propagates as an exception to the caller.
 */
package com.talrora.parser;

import com.talrora.vo.UserProfileDetails;

import org.json.JSONObject;

public class ProfileParser {

	/**
	 * Method to parse ProfileDetails response
	 */
	public UserProfileDetails parseUserProfileDetails(String serverResponse) throws Exception {
		BaseParser<UserProfileDetails> baseParser = new BaseParser<>();
		String userProfileResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(userProfileResponse,UserProfileDetails.class);
	}
}
