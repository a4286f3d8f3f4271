/*
 * Unwraps the "response" key, not "responseObject", from the top-level JSON and binds it into
 * MatchesDataResponse with BaseParser. A missing key throws JSONException.
 */
package com.talrora.parser;

import com.talrora.vo.MatchesDataResponse;

import org.json.JSONObject;

public class MatchesParser {

	/**
	 * Method to parse matches response
	 */
	public MatchesDataResponse parseMatchesData(String serverResponse) throws Exception {
		BaseParser<MatchesDataResponse> baseParser = new BaseParser<>();
		String matchesDataResponse = new JSONObject(serverResponse).getString("response");
		return baseParser.parse(matchesDataResponse, MatchesDataResponse.class);
	}
}
