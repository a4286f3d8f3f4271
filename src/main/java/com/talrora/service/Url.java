package com.talrora.service;

/**
 * This interface holds all the Urls of the application
 */
public interface Url {

	/**
	 * This is the base url
	 */
	public static final String SERVER_BASE_URL = "https://mobile.app-backend.example:443";

	/**
	 * This is the base url with service
	 */
	public static final String SERVER = SERVER_BASE_URL + "/talrora-web/service";

	/**
	 * This is the create account url
	 */
	public static final String CREATE_ACCOUNT = SERVER
			+ "/user/createUserAccount";

	/**
	 * This is the verify account Url.
	 */
	public String VERIFY_ACCOUNT = SERVER
			+ "/user/verifyUserAccount";
	/**
	 * This is the resend verification url.
	 */
	public static final String RESEND_VERIFICATION = SERVER
			+ "/user/resendVerificationCode";
	/**
	 * This is the activateUser url
	 */
	public static final String ACTIVATE_ACCOUNT = SERVER
			+ "/user/activateUserAccount";
	/**
	 * This is Deactivate user account Url
	 */
	public static final String DEACTIVATE_ACCOUNT = SERVER
			+ "/user/deactivateUserAccount";
	/**
	 * This is master data url
	 */
	public static final String MASTER_DATA = SERVER + "/property/getMasterData";
	/**
	 * This is the login user url.
	 */
	public static final String LOGIN = SERVER + "/login/authenticateUser";
	/**
	 * This is the logout user url.
	 */
	public static final String LOGOUT = SERVER + "/login/logoutUser";
	/**
	 * This is the forgot password url
	 */
	public static final String FORGOT_PASSWORD = SERVER
			+ "/login/forgotPassword";

	/**
	 * This is the country list
	 */
	public static final String REQUEST_COUNTRY = SERVER
			+ "/country/getCountryList";

	/**
	 * This is the city list
	 */
	public static final String CITY_LIST = SERVER + "/country/getCityList";

	/**
	 * This is the send feedback url.
	 */
	public static final String SEND_FEEDBACK = SERVER + "/feedback/feedbackUser";

	/**
	 * This is the request count url.
	 */
	public static final String REQUEST_COUNT = SERVER
			+ "/connection/getPendingRequestCount";

	/**
	 * This is the remove connection url.
	 */
	public static final String REMOVE_CONNECTIONS = SERVER
			+ "/connection/removeConnection";

	/**
	 * This is the PendingRequests url.
	 */
	public static final String PENDING_REQUESTS = SERVER
			+ "/connection/getPendingRequest";

	/**
	 * This is the GET_FILTER_SETTINGS url.
	 */
	public static final String GET_USER_FILTER = SERVER
			+ "/profile/getUserFilter";

	/**
	 * This is the BLOCKED_USERS url.
	 */
	public static final String GET_BLOCKED_USERS = SERVER
			+ "/connection/getBlockedUsers";

	/**
	 * This is the GET_FAVORITES_USERS_LIST url.
	 */
	public static final String GET_FAVORITES = SERVER
			+ "/connection/getHeartedUsers";

	/**
	 * This is the GET_CONNECTIONS_LIST url.
	 */
	public static final String GET_CONNECTIONS = SERVER
			+ "/connection/getConnection";

	/**
	 * This is the MESSAGES ADD HEART .
	 */
	public static final String MESSAGES_ADDHEART = SERVER
			+ "/connection/heartUser";

	/**
	 * This is the MESSAGES REMOVE HEART.
	 */
	public static final String MESSAGES_REMOVEHEART = SERVER
			+ "/connection/removeHeart";

	/**
	 * This is the change password Url
	 */
	public static final String CHANGE_PASSWORD = SERVER
			+ "/profile/changePassword";

	/**
	 * This is the ACCEPT CONNECTION URL
	 */
	public static final String ACCEPT_REQUEST = SERVER
			+ "/connection/acceptRequest";

	/**
	 * This is the REJECT CONNECTION URL
	 */
	public static final String DECLINE_REQUEST = SERVER
			+ "/connection/declineRequest";

	/**
	 * This is the DELETE PENDING REQUEST URL
	 */
	public static final String DELETE_PENDING_REQUEST = SERVER
			+ "/connection/deletePendingRequest";

	/**
	 * This is the UPDATE USER FILTER URL
	 */
	public static final String FILTER_SETTINGS = SERVER
			+ "/profile/updateUserFilter";

	/**
	 * This is the BLOCK USER URL
	 */
	public static final String BLOCK_USER = SERVER
			+ "/connection/blockConnection";

	/**
	 * This is the UNBLOCK USER URL
	 */
	public static final String UNBLOCK_USER = SERVER
			+ "/connection/unblockConnection";

	/**
	 * This is the BOOKMARK USER URL
	 */
	public static final String BOOKMARK_USER = SERVER
			+ "/connection/bookMarkUser";

	/**
	 * This is the REMOVE BOOKMARK URL
	 */
	public static final String REMOVE_BOOKMARK = SERVER
			+ "/connection/removeBookMark";

	/**
	 * This is the REMOVE CONNECTION URL
	 */
	public static final String REMOVE_CONNECTION = SERVER
			+ "/connection/removeConnection";

	/**
	 * This is the USER PROFILE URL
	 */
	public static final String GET_USER_PROFILE = SERVER
			+ "/profile/getUserProfile";

	/**
	 * This is the UPDATE USER PROFILE
	 */
	public static final String UPDATE_USER_PROFILE = SERVER
			+ "/profile/updateUserProfile";

	/**
	 * This is the CHATROOM STATUS URL
	 */
	public static final String CHATROOM_AVAILABILITY = SERVER
			+ "/groupChat/getChatRoomStatus";

	/**
	 * This is the IS ACTIVE IN CHATROOM
	 */
	public static final String IS_ACTIVE_IN_CHATROOM = SERVER
			+ "/groupChat/updateUserActiveInChatRoom";

	/**
	 * This is the URL FOR CHAT ROOM USER COUNT
	 */
	public static final String GET_CHAT_ROOM_USERS_COUNT = SERVER
			+ "/groupChat/userActiveInChatRoomCount";

	/**
	 * This is the RETRIEVE USER DETAILS URL
	 */
	public static final String GET_USER_DETAILS = SERVER
			+ "/groupChat/getUsername";

	/**
	 * This is URL for changing the connection status when start messaging
	 * button is pressed
	 */
	public static final String CONNECTIONS_STARTMESSAGE = SERVER
			+ "/connection/messageStartedStatus";

	/**
	 * This is the URL TO CHANGE INBOX MESSAGE STATUS
	 */
	public static final String INBOX_CHANGE_STATUS = SERVER
			+ "/inbox/setReadStatusList";

	/**
	 * This is the URL TO GET INBOX MESSAGES FROM THE SERVER
	 */
	public static final String INBOX_GET_MESSAGES = SERVER + "/inbox/inboxMessage";

	/**
	 * This is the URL TO DELETE INBOX MESSAGES
	 */
	public static final String INBOX_DELETE_MESSAGES = SERVER
			+ "/inbox/deleteMessage";

	/**
	 * This is the URL for updating the build version
	 */
	public static final String UPDATE_BUILD_VERSION = SERVER
			+ "/login/buildVersion";
	/**
	 * This is the URL for updating the user's app active status
	 */
	public static final String APP_ACTIVE = SERVER
			+ "/groupChat/updateUserActiveStatusInApp";

	/**
	 * This is the URL for sending connection request to another user
	 */
	public static final String REQUEST_CONNECTION = SERVER
			+ "/connection/createRequest";

	/**
	 * This is the URL for the forgot passcode of an already existing user.
	 */
	public static final String GET_FORGOTPASSCODE = SERVER + "/login/forgotPin";

	/**
	 * This is the URL for the news feed
	 */
	public static final String NEWS_FEED = "http://news-feed.example/rss";

	/**
	 * This is the URL for the FAQ page
	 */
	public static final String FAQ = "https://help-center.example/hc/en-us";

	/**
	 * This is the URL for the terms and policies
	 */
	public static final String TERMS_AND_POLICIES = "http://app-site.example/terms/terms_inapp.html";

	/**
	 * This is URL for the backers of our app
	 */
	public static final String OUR_BACKERS = "http://app-site.example/backers.html";

	/**
	 * This is URL for the donate
	 */
	public static final String DONATE = "https://donate.example/fundraise-and-volunteer/donate-mobile/project";
	/**
	 * This is URL for the reportAbuse
	 */
	public static final String REPORT_ABUSE = SERVER
			+ "/connection/reportAbuse";
	
	/**
	 * This is the host address of the chat Server
	 */
	public static final String CHAT_SERVER = "chat-balancer.example";
	/**
	 * This is the host name for chat
	 */
	public static final String CHAT_HOST = "@instapeerchat";
	/**
	 * This is port number for connecting chat server
	 */
	public static final int CHAT_SERVER_PORT = 5222;
}
