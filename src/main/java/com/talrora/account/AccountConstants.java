/*
 * Holds the string and int constants for the account screens. The fragments and dialogs that
 * implement this interface use them without qualification. They cover fragment titles and tags,
 * Bundle and Intent keys, onActivityResult request codes, alert types, loader ids, date patterns
 * and inbox fetch modes. Interface fields are implicitly public, static and final, so the explicit
 * modifiers on some of them change nothing.
 */
package com.talrora.account;

public interface AccountConstants {
	
	//Fragment titles
	String TITLE_PROFILE = "Profile";
	String TITLE_ABOUT_ME = "About Me";
	String TITLE_DONATE = "Donate";
	String TITLE_CREATE_PASSCODE = "Create Passcode";
	String TITLE_REPORT_ABUSE = "Report Abuse";
	String TITLE_INBOX = "Inbox";
	String TITLE_REQUESTS = "Requests";
	String TITLE_PENDING_REQUESTS = "Pending Requests";
	String TITLE_FILTER_SETTINGS = "Filter Settings";

	
	//Fragment Tags
	String TAG_PROFILE = "Profile";
	/**
	 * The stored text is exactly "Conections"; code that matches tags must use this constant, not
	 * a typed string.
	 */
	String TAG_CONNECTIONS = "Conections";
	String TAG_INBOX = "Inbox";	
	String TAG_INBOX_DETAILS = "Inbox details";	
	String TAG_FILTER_SETTINGS1 = "Filter Setting1";
	String TAG_FILTER_SETTINGS2 = "Filter Setting2";
	String TAG_REQUESTS = "Requests";
	String TAG_PENDING_REQUESTS = "Pending Requests";
	
	String TAG_ABOUT_ME1 = "About Me1";
	String TAG_ABOUT_ME2 = "About Me2";
	String TAG_DONATE = "Donate";
	String TAG_REPORT_ABUSE = "Report Abuse";
	String TAG_CREATE_PASSCODE = "create passcode";	
	
	/**
	 * These share their strings with TAG_ABOUT_ME1 and TAG_ABOUT_ME2, so either constant matches
	 * the same value.
	 */
	String FRAGMENT_ABOUT_ME1 = "About Me1";
	String FRAGMENT_ABOUT_ME2 = "About Me2";
	

	//Bundle Keys
	String BUNDLE_FRAGMENT_TYPE = "Fragment Type";
	/**
	 * Keys for passing a fragment's type and title in its arguments Bundle.
	 */
	String BUNDLE_FRAGMENT_TITLE = "Fragment Title";
	
	 //Constants for Profile
    public static final String PROFILE_TYPE = "type";
    public static final String PROFILE_USERNAME = "username";
    public static final String PROFILE_CHATID = "chatid";
    public static final String PROFILE_CONNECT = "connect";
    public static final String PROFILE_CONNECTED= "connected";
    public static final String PROFILE_PENDING_REQUEST = "pending_request";
    public static final String PROFILE_PENDING_CONNECTION = "pending_connection";
    public static final String PROFILE_CONNECT_FROM_CONNECTION= "connect_from_connection";
    public static final String PROFILE_BOOKMARK_STATUS="bookmark";
    public static final String PROFILE_REMOVE_BOOKMARK_STATUS = "removebookmark";
    public static final String PROFILE_BLOCKED_STATUS = "blocked_status";


	//Button actions
	String BUTTON_ACTION = "button_action";
	

	//Alert types
	int ALERT_BLOCK_USER = 1;
	/**
	 * Alert types are told apart by number, so each value must stay distinct.
	 */
	int ALERT_REMOVE_CONNECTION = 2;
	

	
	/**
	 * Loader ids must differ from every other loader in the same LoaderManager; the country
	 * dialog, for instance, uses 200.
	 */
	public static final int PENDING_REQUESTS_LIST_LOADER = 101;
	public static final int REQUESTS_LIST_LOADER = 102;	
	
	public static final String RECEIVED_REQUEST = "received";
	public static final String SEND_REQUEST = "send";
	
	/**
	 * The MASTER_DATA keys serve as both argument keys into the selection dialog and extra keys in
	 * the Intent it returns. MASTER_AVATAR_IMAGE_ID carries the current avatar id into the avatar
	 * dialog.
	 */
	String MASTER_DATA_TYPEID="Type id";
	String MASTER_AVATAR_IMAGE_ID="Avatar id";
	String MASTER_DATA_TYPE_VALUE="Type Value";
	String MASTER_DATA_TYPE_VALUE_ID="Type value id";
	String PROFILE_DETAILS="profileDetails";
	String MASTER_DATA_TYPE_HEADER="master data header";
	
	/**
	 * Passed as the target request code and echoed to onActivityResult, where the caller uses them
	 * to tell results apart, so they must stay distinct.
	 */
	int REQUEST_MASTER_DATA=1;
	int REQUEST_AVATAR_SELECTION=2;
	int REQUEST_RACE_OTHER_SELECTION=3;
	
	String IAM="iam";
	String CONCERNS="concerns";
	String CAREGIVER_TYPE="caregivertype";
	String TREATMENT_TYPE="TreatmentType";
	String PRIMARY_CANCER="primaryCancer";
	String CANCER_STAGE="cancerStage";
	String CANCER_TREATMENT_STAGE="cancerTreatmentStage";
	
	String PROPERTY = "property";
	String PROPERTY_TEMP_LIST_CONCERNS = "propertyTempListConcerns";
	String PROPERTY_TEMP_LIST_TREATMENT_TYPE = "propertyTempListTreatmentType";
	String PROPERTY_TEMP_LIST_SIDE_EFFECTS = "propertyTempListSideEffects";
	String PROPERTY_TEMP_LIST_FINAL = "propertyTempListFinal";
	String PROPERTY_ALREADY_EXIT_CHECK = "propertyAlreadyexitCheck";

	
	String SIDE_EFFECTS="SideEffects";
	
	String FROM_GROUP_CHAT="y";
	String TARGET_USERNAME="target_user";
	
	/**
	 * SimpleDateFormat patterns. The display pattern uses a 12-hour clock with an AM/PM marker,
	 * while the server pattern is 24-hour, so 13:05:00 from the server shows as 01:05 PM.
	 */
	public static final String DATE_FORMAT_LAST_SEEN   = "MM/dd/yyyy, hh:mm a";
	public static final String DATE_FORMAT_SERVER_LAST_SEEN   = "yyyy-MM-dd HH:mm:ss";
	
	public static final String MATCH_DISABLE = "1";
	 public static final String MATCHES_PERCENTAGE = "matches_percentage";
	 
	// Inbox message keys
	String KEY_INBOX_DETAILS_ID="messageId";
	String KEY_INBOX_DETAILS_SUBJECT="subject";
	String KEY_INBOX_DETAILS_DATE="date";
	String KEY_INBOX_DETAILS_STATUS="readStatus";
	String KEY_INBOX_DETAILS_MESSAGE="message";
	
	/**
	 * Fetch modes for inbox messages: first load, next page and refresh.
	 */
	int KEY_INBOX_GETMESSAGE_INITIAL = 1;
	int KEY_INBOX_GETMESSAGE_PAGINATION = 2;
	int KEY_INBOX_GETMESSAGE_REFRESH = 3;
	
	int INBOX_NOROWS=15;
}
