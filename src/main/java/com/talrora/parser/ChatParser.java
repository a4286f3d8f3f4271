/*
 * Binds chat responses with BaseParser. The two bind methods pass the whole response, unlike
 * AccountParser, which unwraps "responseObject". The count method instead reads "responseObject"
 * and then its "userActiveInChatRoomCount" field, returned as text.
 */
package com.talrora.parser;

import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.FavoritesResponse;

import org.json.JSONObject;

public class ChatParser {

	/**
	 * Method to parse connections
	 */
	public ConnectionResponse parseGetConnectionResponse(String serverResponse) throws Exception {
		BaseParser<ConnectionResponse> baseParser=new BaseParser<>();    
		return baseParser.parse(serverResponse, ConnectionResponse.class);
	}

	/**
	 * Method to parse getFavorites
	 */
	public FavoritesResponse parseGetFavoriteResponse(String serverResponse) throws Exception {
		BaseParser<FavoritesResponse> baseParser=new BaseParser<>();
		return baseParser.parse(serverResponse, FavoritesResponse.class);
	}
	
	/**
	 * Method to parse chatRoomUserCount
	 */
	public String parseChatRoomUserCount(String serverResponse) throws Exception {
		String count = null;
		String userActiveInChatRoom = new JSONObject(serverResponse).getString("responseObject");
		if(userActiveInChatRoom!=null){
			 // Android's getString coerces numbers, so a count of 12 comes back as "12". If the
			 // field is absent, JSONException is thrown.
			 count = new JSONObject(userActiveInChatRoom).getString("userActiveInChatRoomCount");
		}
		return count;
	}
}
