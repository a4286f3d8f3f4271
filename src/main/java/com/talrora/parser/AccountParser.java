/*
 * Converts raw JSON server responses into value objects for account-related screens. Most methods
 * read the value under "responseObject" from the top-level JSON as text and hand it to BaseParser,
 * which binds it with Jackson. The push method reads "aps" instead. The country and city methods
 * bind a list and log both the raw and the extracted text. Parse failures and missing keys
 * propagate to the caller as exceptions.
 */
package com.talrora.parser;

import com.talrora.util.ILog;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.ChatRoomResponse;
import com.talrora.vo.CityList;
import com.talrora.vo.CountryList;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.InboxResponse;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.PushResponse;
import com.talrora.vo.UserDetailsResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls. Each method creates its own
 * BaseParser.
 */
public class AccountParser {
	
	/**
	 * Method to parse masterData
	 */
	public MasterDataResponse parseMasterData(String serverResponse) throws Exception {
		BaseParser<MasterDataResponse> baseParser=new BaseParser<>();
		// Android's JSONObject.getString coerces a nested object back to JSON text. For example,
		// {"responseObject":{"x":1}} yields "{\"x\":1}", which Jackson then binds. A missing key
		// throws JSONException.
		String masterDataResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(masterDataResponse, MasterDataResponse.class);
	}
	
	
	/**
	 * Method to parse filter settings
	 */
	public FilterSettingsRequest parseFilterSettings(String serverResponse) throws Exception {
		BaseParser<FilterSettingsRequest> baseParser=new BaseParser<>();
		String filterSettingsRequest = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(filterSettingsRequest, FilterSettingsRequest.class);
	}
	
	/**
	 * Method to parse BlockedUsers
	 */
	public BlockedUsersResponse parseBlockedUsersResponse(String serverResponse) throws Exception {
		BaseParser<BlockedUsersResponse> baseParser=new BaseParser<>();
		String blockedUsersResponse = new JSONObject(serverResponse).getString("responseObject");
		// Same unwrap-then-bind steps as parseMasterData, targeting BlockedUsersResponse.
		return baseParser.parse(blockedUsersResponse, BlockedUsersResponse.class);
	}
	
	
	/**
	 * Method to parse PendingRequest
	 */
	public PendingRequestResponse parsePendingRequestResponse(String serverResponse) throws Exception {
		BaseParser<PendingRequestResponse> baseParser=new BaseParser<>();
		String pendingRequestResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(pendingRequestResponse, PendingRequestResponse.class);
	}
	
	/**
	 * Method to parse Inbox
	 */
	public InboxResponse parseInbox(String serverResponse) throws Exception {
		BaseParser<InboxResponse> baseParser=new BaseParser<>();
		String inboxResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(inboxResponse, InboxResponse.class);
	}
	
	/**
	 * Method to parse ChatRoom check response
	 */
	public ChatRoomResponse parsecheckChatRoom(String serverResponse) throws Exception {
		BaseParser<ChatRoomResponse> baseParser=new BaseParser<>();
		String chatRoomResponse = new JSONObject(serverResponse).getString("responseObject");
		// Binds the unwrapped "responseObject" into ChatRoomResponse. A missing key throws before
		// any binding happens.
		return baseParser.parse(chatRoomResponse, ChatRoomResponse.class);
	}
	
	/**
	 * Method to parse getFavorites
	 */
	public FavoritesResponse parseGetFavoriteResponse(String serverResponse) throws Exception {
		BaseParser<FavoritesResponse> baseParser=new BaseParser<>();
		// Unlike ChatParser.parseGetFavoriteResponse, which binds the whole response, this version
		// expects the favorites under "responseObject".
		String favoritesResponse = new JSONObject(serverResponse).getString("responseObject");
		return baseParser.parse(favoritesResponse, FavoritesResponse.class);
	}
	
	/**
	 * Method to parse pushObject
	 */
	public PushResponse pushResponse(String serverResponse) throws Exception {
		BaseParser<PushResponse> baseParser=new BaseParser<>();
		// Push payloads keep their data under "aps", not "responseObject". A payload without that
		// key throws JSONException.
		String pushPayload = new JSONObject(serverResponse).getString("aps");
		return baseParser.parse(pushPayload, PushResponse.class);
	}
	
	/**
	 * Method to parse Country
	 */
	public List<CountryList> parseCountry(String serverResponse) throws Exception {
	BaseParser<CountryList> baseParser=new BaseParser<>();
	// Logs the full raw response before extraction and then the extracted part, so both show in
	// the log even if binding later fails.
	ILog.i("Country serverResponse" , serverResponse);
	String countryDataResponse = new JSONObject(serverResponse).getString("responseObject");
	ILog.i("Country responseObject" , countryDataResponse);
	// The extracted text must be a JSON array. Each element becomes a CountryList in the returned
	// ArrayList.
	return baseParser.parseList(countryDataResponse, CountryList.class);
	}


	/**
	 * Method to parse City
	 */
	public List<CityList> parseCityList(String serverResponse) throws Exception {
    BaseParser<CityList> baseParser=new BaseParser<>();
    ILog.i("City serverResponse" , serverResponse);
    String cityDataResponse = new JSONObject(serverResponse).getString("responseObject");
    ILog.i("Country responseObject" , cityDataResponse);
    // As with countries, "responseObject" must hold a JSON array. Each element is bound to
    // CityList.
    return baseParser.parseList(cityDataResponse, CityList.class);
	}
	
	/**
	 * Method to parse UserDetails
	 */
	public UserDetailsResponse parseGetUserDetails(String serverResponse) throws Exception {
		BaseParser<UserDetailsResponse> baseParser=new BaseParser<>();
		String userDetailsResponse = new JSONObject(serverResponse).getString("responseObject");
		// Binds the unwrapped "responseObject" into UserDetailsResponse.
		return baseParser.parse(userDetailsResponse, UserDetailsResponse.class);
	}
}
