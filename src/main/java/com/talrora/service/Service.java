package com.talrora.service;

import com.talrora.vo.AppActiveRequest;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.BuildVersionRequest;
import com.talrora.vo.ChangePasswordRequest;
import com.talrora.vo.ChatRoomActiveRequest;
import com.talrora.vo.CityList;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.CountryList;
import com.talrora.vo.CreateAccountDetails;
import com.talrora.vo.FavoritesRequest;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.FeedbackRequest;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.HeartRequest;
import com.talrora.vo.InboxChangeStatusRequest;
import com.talrora.vo.InboxDeleteMessagesRequest;
import com.talrora.vo.InboxGetMessagesRequest;
import com.talrora.vo.InboxResponse;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.MatchesDataResponse;
import com.talrora.vo.MessageStartRequest;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.RemoveHeartRequest;
import com.talrora.vo.ReportAbuseRequest;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.UnblockUserRequest;
import com.talrora.vo.UserDetailsRequest;
import com.talrora.vo.UserDetailsResponse;
import com.talrora.vo.UserProfileDetails;
import com.talrora.vo.VerifyAccountRequest;

import java.util.List;

/**
 * This is the interface which contains the Service APIs of the application
 */
public interface Service {

	/**
	 * This is to create a new user account
	 * 
	 * @param createAccountDetails
	 *            provides the parameters for creating an user account
	 */
	public void createAccount(CreateAccountDetails createAccountDetails)
			throws Exception;

	/**
	 * This method is to Verify the user account.
	 * 
	 * @param verifyAccountRequest
	 *            contains the parameters to verify the user.
	 */
	void verifyAccount(VerifyAccountRequest verifyAccountRequest)
			throws Exception;

	/**
	 * This method is called when a new activation code is re-sent for user's
	 * account.
	 * 
	 * @param userName
	 *            user name of the account to send the activation code for.
	 */
	public void resendVerification(String userName) throws Exception;

	/**
	 * This method is to Activate the user account.
	 * 
	 * @param userName
	 *            user name of the account.
	 * @param sessionKey
	 *            provides the session key
	 * 
	 */
	public void activateAccount(String userName, String sessionKey)
			throws Exception;

	/**
	 * This method is to deactivate an existing user account.
	 * 
	 * @param userName
	 *            user name of the account.
	 * @param sessionKey
	 *            provides the session key
	 * 
	 */
	public void deactivateAccount(String userName, String sessionKey)
			throws Exception;

	/**
	 * This method is to make a login request.
	 * 
	 * @param loginRequest
	 *            contains the parameters to login the user.
	 * 
	 * @throws Exception
	 */
	public LoginResponse login(LoginRequest loginRequest) throws Exception;

	/**
	 * This method is to reset a Forgot password.
	 * 
	 * @param emailAddress
	 *            provides emailAddress of user for which password has to be
	 *            changed
	 * 
	 * @throws Exception
	 */
	public void forgotPassword(String emailAddress) throws Exception;

	/**
	 * This method is use to retrieve master data values.
	 * 
	 * @return Response containing all master data.
	 * 
	 */
	public MasterDataResponse getMasterData() throws Exception;

	/**
	 * This method is to retrieve the matches of user.
	 * 
	 * @param url
	 *            the matches search address.
	 * @param type
	 *            1 adds the results to the stored matches, any other value replaces them
	 * @return It gives matches.
	 * @throws Exception
	 */
	public MatchesDataResponse matchesGet(String url, int type)
			throws Exception;

	/**
	 * This method is to retrieve the list of country.
	 * 
	 * @return gives the country list.
	 * 
	 * @throws Exception
	 */

	public List<CountryList> country() throws Exception;

	/**
	 * This method is to retrieve the list of cities based on the country.
	 * 
	 * @param countryCode
	 *            code of the country
	 * @param sessionKey
	 *            provides the session key
	 * 
	 * @return gives the city list.
	 * 
	 * @throws Exception
	 */
	public List<CityList> cityList(String countryCode, String sessionKey)
			throws Exception;

	/**
	 * This method is to logout user by removing his/her session.
	 * 
	 * @param userId
	 *            user identifier.
	 * @param sessionToken
	 *            session token to remove.
	 * @throws Exception
	 */
	public void logout(String userId, String sessionToken) throws Exception;

	/**
	 * This method is to send the feedback message.
	 * 
	 * @param feedbackRequest
	 *            contains the parameters to sending the feedback message.
	 * 
	 */
	public void sendFeedback(FeedbackRequest feedbackRequest) throws Exception;

	/**
	 * This method is to retrieve the pending connection requests of the user.
	 * 
	 * @param userId
	 *            provides the userId.
	 * @param sessionToken
	 *            provides the session Token
	 * @return It gives the list of pending requests.
	 * @throws Exception
	 */
	public PendingRequestResponse getPendingRequests(String userId,
			String sessionToken) throws Exception;

	/**
	 * This method is to retrieve the connection requests of the user.
	 * 
	 * @param userId
	 *            provides the userId.
	 * @param sessionToken
	 *            provides the session Token
	 * @return It gives the count of the connection requests.
	 * @throws Exception
	 */
	public RequestCountResponse requestCount(String userId, String sessionToken)
			throws Exception;

	/**
	 * This method is to accept the user request.
	 * 
	 * @param unblockUserRequest
	 *            contains the parameters to accept the user request
	 * 
	 * @return It gives a object of Connection Status.
	 * @throws Exception
	 */

	public UnblockUserRequest acceptRequest(UnblockUserRequest unblockUserRequest)
			throws Exception;

	/**
	 * This method is to decline the user request.
	 * 
	 * @param unblockUserRequest
	 *            contains the parameters to decline the user request
	 * 
	 * @return It gives a object of Connection Status.
	 * @throws Exception
	 */

	public UnblockUserRequest declineRequest(UnblockUserRequest unblockUserRequest)
			throws Exception;

	/**
	 * This method is to delete the user request.
	 * 
	 * @param unblockUserRequest
	 *            contains the parameters to delete the user request
	 * 
	 * @return It gives a object of Connection Status.
	 * @throws Exception
	 */

	public UnblockUserRequest deleteRequest(UnblockUserRequest unblockUserRequest)
			throws Exception;

	/**
	 * This method is to update the filter settings.
	 * 
	 * @param filterSettingsRequest
	 *            contains the parameters to update filterSettings
	 * 
	 * 
	 */

	public FilterSettingsRequest filterSettings(FilterSettingsRequest filterSettingsRequest)
			throws Exception;

	/**
	 * This method is to get the blocked users list
	 * 
	 * @param userId
	 *            provides the userId.
	 * @param sessionToken
	 *            provides the session Token
	 * @return It gives the list blocked users.
	 */

	public BlockedUsersResponse getBlockedUsers(String userId, String sessionToken)
			throws Exception;

	/**
	 * This method is to get the heart users list
	 * 
	 * @param favoritesRequest
	 *            contains the parameters to get the favorites
	 * 
	 * @return It gives the list heart users.
	 */

	public FavoritesResponse getFavoritesList(FavoritesRequest favoritesRequest)
			throws Exception;

	/**
	 * This method is to get the People list
	 * 
	 * @param connectionRequest
	 *            contains the parameters to get the connection list
	 * 
	 * @return It gives the list People.
	 */

	public ConnectionResponse getConnectionsList(ConnectionRequest connectionRequest)
			throws Exception;

	/**
	 * This method is to change the user's password.
	 * 
	 * @param changePasswordRequest
	 *            contains the parameters to change the password.
	 * @throws Exception
	 */
	public void changePassword(ChangePasswordRequest changePasswordRequest)
			throws Exception;

	/**
	 * This method is to retrieve the User details
	 * 
	 * @param userDetailsRequest
	 *            contains the parameters to get the userDetails
	 * 
	 * @return It gives the user details.
	 */
	public UserDetailsResponse getUserDetails(UserDetailsRequest userDetailsRequest)
			throws Exception;

	/**
	 * This method is to block the user.
	 * 
	 * @param blockUserRequest
	 *            contains the parameters to block user.
	 * 
	 * 
	 * @throws Exception
	 */

	public void blockUser(UnblockUserRequest blockUserRequest) throws Exception;

	/**
	 * This method is to unblock the blocked user.
	 * 
	 * @param unblockUserRequest
	 *            contains the parameters to unblock blocked user.
	 * 
	 * 
	 * @throws Exception
	 */

	public void unblockUser(UnblockUserRequest unblockUserRequest) throws Exception;

	/**
	 * This method is to get the filter Settings
	 * 
	 * @param userId
	 *            provides the userId.
	 * @param sessionToken
	 *            provides the session Token
	 * 
	 * @return It gives filter settings.
	 */
	FilterSettingsRequest getFilterSettings(String userId, String sessionToken)
			throws Exception;

	/**
	 * This method is to get the user Profile Details
	 * 
	 * @param userId
	 *            provide user Id
	 * @param sessionToken
	 *            provide session Token
	 * @return user profile information
	 */
	UserProfileDetails getUserProfileDetails(String userId, String sessionToken)
			throws Exception;

	/**
	 * This method is to update user profile details
	 * 
	 * @param userProfileDetails
	 *            provides the user Profile details
	 */
	public void updateUserProfile(UserProfileDetails userProfileDetails)
			throws Exception;

	/**
	 * This method is used to mark the user as active inside chat room
	 * 
	 * @param isActiveInChatRoomRequest
	 *            provides the parameters about user in chat room activity
	 * @throws Exception
	 */
	public void activeInChatroom(
			ChatRoomActiveRequest isActiveInChatRoomRequest) throws Exception;

	/**
	 * This method is used to get the count of users who are in the chat room
	 * 
	 * @param sessionKey
	 *            provides the session key
	 * @return responseString provides the number of users
	 */
	public String getChatRoomUsersCount(String sessionKey) throws Exception;

	/**
	 * This method is used to start message with pending connections
	 * 
	 * @param makeStartMessageRequest
	 *            Provides the parameters to send the message request
	 * @throws Exception
	 */
	public void startMessage(MessageStartRequest makeStartMessageRequest)
			throws Exception;

	/**
	 * This method is used to change status of the inbox messages
	 * 
	 * @param changeStatusInboxMessagesRequest
	 *            provides the user id, session id and status in an object
	 * @throws Exception
	 */
	public void ChangeStatusInboxMessages(
			InboxChangeStatusRequest changeStatusInboxMessagesRequest)
			throws Exception;

	/**
	 * This method is used to get the list of inbox messages from the server
	 * 
	 * @param inboxGetMessagesRequest
	 *            provides the user id, session id in an object
	 * 
	 * @return returns the response in terms of message list
	 * @throws Exception
	 */
	public InboxResponse getInboxMessages(
			InboxGetMessagesRequest inboxGetMessagesRequest) throws Exception;

	/**
	 * This method deletes the messages from the server
	 * 
	 * @param inboxDeleteMessagesRequest
	 *            provides the userid, sessionId and messageId in an object
	 * @throws Exception
	 */
	public void deleteInboxMessages(
			InboxDeleteMessagesRequest inboxDeleteMessagesRequest)
			throws Exception;

	/**
	 * This method is used to update the buildversion
	 * 
	 * @param updateBuildVersionRequest
	 *            Provides the parameters to updateBuildversion
	 * @throws Exception
	 */
	public void updateBuildVersion(
			BuildVersionRequest updateBuildVersionRequest) throws Exception;

	/**
	 * This method add's favorites
	 * 
	 * @param heartRequest
	 *            Provides the parameters to addfavorites
	 * @throws Exception
	 */
	public void addHeart(HeartRequest heartRequest) throws Exception;

	/**
	 * This method removes favorites
	 * 
	 * @param removeHeartRequest
	 *            Provides the parameters to removefavorites
	 * @throws Exception
	 */
	public void removeHeart(RemoveHeartRequest removeHeartRequest)
			throws Exception;

	/**
	 * This method removes Connection
	 * 
	 * @param removeConnectionRequest
	 *            Provides the parameters to removeConnection
	 * @throws Exception
	 */
	public UnblockUserRequest removeConnection(UnblockUserRequest removeConnectionRequest)
			throws Exception;

	/**
	 * This method bookmarks a user
	 * 
	 * @param nextLevelRequestVo
	 *            Provides the parameters to bookmark the user
	 * 
	 * @throws Exception
	 */
	public void bookmarkUser(UnblockUserRequest nextLevelRequestVo) throws Exception;

	/**
	 * This method removes Bookmark
	 * 
	 * @param removebookmarkrequest
	 *            Provides the parameters to remove the bookmark
	 * @throws Exception
	 */

	public void removebookmarkUser(UnblockUserRequest removebookmarkrequest)
			throws Exception;

	/**
	 * This method updates user app active status
	 * 
	 * @param appActiveRequest
	 *            Provides the parameters to appActiveRequest
	 * @throws Exception
	 */
	public void appActive(AppActiveRequest appActiveRequest) throws Exception;

	/**
	 * This method is used to send connection request to one user
	 * 
	 * @param sendRequest
	 *            Provides the parameters to create vo object
	 * @throws Exception
	 */
	void sendRequest(UnblockUserRequest sendRequest) throws Exception;
	
	/**
	 * This method is used to get the forgot passcode for existing user
	 * @param username
	 * @throws Exception
	 */
	String forgotPasscode(String username) throws Exception;
	
	/**
	 * This method is used to Report a Abusive user
	 * 
	 * @param reportAbuseRequest
	 *            Provides the parameters to create vo object
	 * @throws Exception
	 */
	void reportAbuse(ReportAbuseRequest reportAbuseRequest) throws Exception;
}
