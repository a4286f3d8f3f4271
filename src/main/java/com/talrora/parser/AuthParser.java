/*
 * Both methods unwrap "responseObject" from the top-level server JSON and bind it through
 * BaseParser, into a login result or a request count. Malformed JSON or a missing key propagates
 * as an exception to the caller.
 */
package com.talrora.parser;

import com.talrora.vo.LoginResponse;
import com.talrora.vo.RequestCountResponse;

import org.json.JSONObject;

public class AuthParser {
	
	/**
	 * Method to parse login details
	 */
	public LoginResponse parseLoginDetails(String serverResponse) throws Exception {
		BaseParser<LoginResponse> baseParser=new BaseParser<>();
		String loginResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(loginResponse, LoginResponse.class);
	}
	
	
	/**
	 * Method to parse Request Count
	 */
	public RequestCountResponse parseRequestCountResponse(String serverResponse) throws Exception {
		BaseParser<RequestCountResponse> baseParser=new BaseParser<>();
		String requestCountResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(requestCountResponse, RequestCountResponse.class);
	}
}
