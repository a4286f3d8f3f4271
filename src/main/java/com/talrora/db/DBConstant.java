/*
 * Holds the local SQLite schema for the app as constants: table and column names, the CREATE TABLE
 * statements built from them, one ALTER statement, an integer code per table and a content URI per
 * table. Each CREATE statement is put together by joining the column-name constants with SQL type
 * keywords, so changing a constant renames the real column in any database created afterwards. The
 * twelve tables each get one code from 100 to 111 and one Uri under the same authority. Nothing
 * here runs SQL; the strings are only read by other code.
 */
package com.talrora.db;

import android.net.Uri;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * is a compile-time value shared by all users, except the Uri fields, which are built when the
 * interface is first initialized.
 */
public interface DBConstant {
    /**
     * The authority becomes the host part of every content URI below, so a provider serving these
     * URIs has to be registered under exactly this string.
     */
    String AUTHORITY = "com.talrora.activity.provider";
    String BASE_URI = "content://" + AUTHORITY + "/";

    String DB_LOG_TAG = "DB";
    String DB_NAME = "TalroraDb";
    /**
     * When this is the version given to an SQLiteOpenHelper, only a higher number makes an
     * existing database go through the upgrade path; a fresh install just runs the CREATE
     * statements.
     */
    int DB_VERSION = 2;

    String TABLE_LOGIN = "login_table";
    String LOGIN_EMAIL_ID = "email_id";
    String LOGIN_PASSWORD = "password";
    String LOGIN_PHONE = "phone";
    String LOGIN_USER_ID = "user_id";
    String LOGIN_SEARCH_QUERY = "search_query";
    String LOGIN_FIRSTNAME = "first_name";
    String LOGIN_LASTNAME = "last_name";
    String LOGIN_CHAT_ID = "chat_id";
    String LOGIN_LOCK_PIN = "pin_code";
    String LOGIN_AVATAR_ID = "avatar_image_id";
    /**
     * The login table has no primary key, so nothing stops duplicate rows. VARCHAR gets text
     * affinity in SQLite, the same as TEXT. Each piece must keep the comma that separates it from
     * the next column, or creating the table fails with a syntax error.
     */
    String CREATE_TABLE_LOGIN = "create table " + TABLE_LOGIN + " ( " + LOGIN_EMAIL_ID + " TEXT , "
            + LOGIN_PASSWORD + " TEXT , "
            + LOGIN_PHONE + " TEXT ,"
            + LOGIN_USER_ID + " TEXT , "
            + LOGIN_SEARCH_QUERY + " VARCHAR ,"
            + LOGIN_FIRSTNAME + " TEXT,"
            + LOGIN_LASTNAME + " TEXT ,"
            + LOGIN_CHAT_ID + " TEXT ,"
            + LOGIN_LOCK_PIN + " TEXT ,"
            + LOGIN_AVATAR_ID + " TEXT " + ") ";

    String TABLE_CHAT_MSG = "chat_messages_table";
    /**
     * The key column is named _id because Android's CursorAdapter classes need a column with that
     * exact name in the cursor they display.
     */
    String CHAT_PRIMARY = "_id";

    String CHAT_USER_CHATID = "chat_user_chat_id";
    String CHAT_FROMUSERID = "chat_from_user_id";
    String CHAT_TOUSERID = "to_user_id";

    String CHAT_MSG = "chat_message";
    /**
     * The timestamp is stored as an INTEGER so that ordering by it is numeric. The date and time
     * columns hold text copies that sort only as strings.
     */
    String CHAT_TIME_IN_MILLIS = "chat_time_in_millis";
    String CHAT_DATE = "chat_date";
    String CHAT_TIME = "chat_time";
    /**
     * Rows inserted without a status get 0 from the column default.
     */
    String CHAT_STATUS = "chat_status";

    String CREATE_TABLE_CHAT = "create table " + TABLE_CHAT_MSG + " ( " + CHAT_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + CHAT_USER_CHATID + " TEXT , "
            + CHAT_FROMUSERID + " TEXT , "
            + CHAT_TOUSERID + " TEXT , "
            + CHAT_MSG + " TEXT , "
            + CHAT_TIME_IN_MILLIS + " INTEGER,"
            + CHAT_DATE + " TEXT,"
            + CHAT_TIME + " TEXT,"
            + CHAT_STATUS + " INTEGER DEFAULT 0 "
            + ") ";

    String TABLE_MASTER_DATA = "master_data_table";
    String MASTER_TYPE_ID = "master_data_type_id";
    String MASTER_TYPE_VALUE = "master_data_type_value";
    String MASTER_TYPE_VALUE_ID = "master_data_type_value_id";
    String MASTER_IS_DEFAULT = "master_data_is_default";
    String MASTER_IS_OTHER_DESC = "master_data_is_other_desc";

    /**
     * Every column here, including the default flag, is TEXT, so a WHERE test on the flag has to
     * compare against a string value.
     */
    String CREATE_TABLE_MASTER_DATA = "create table " + TABLE_MASTER_DATA + " ( " + MASTER_TYPE_ID + " TEXT , "
            + MASTER_TYPE_VALUE + " TEXT , "
            + MASTER_TYPE_VALUE_ID + " TEXT , "
            + MASTER_IS_DEFAULT + " TEXT ,"
            + MASTER_IS_OTHER_DESC + " TEXT "
            + ") ";

    String TABLE_USER_DETAILS = "user_details_table";
    String USER_ABOUT_ME = "user_details_about_me";
    String USER_ADDRESS = "user_details_address";
    String USER_AVATAR_ID = "user_details_avatar_id";
    String USER_BIRTHDAY = "user_details_birthday";
    String USER_FIRST_NAME = "user_details_first_name";
    String USER_IS_IP_NEWS = "user_details_is_ip_news";
    String USER_LAST_NAME = "user_details_last_name";
    String USER_IS_STUPID_NEWS = "user_details_is_stupid_news";
    String USER_LOC_LATITUDE = "user_details_latitude";
    String USER_LOC_LONGITUDE = "user_details_longitude";
    String USER_OTHER_CANCER = "user_details_other_cancer";
    String USER_PIN = "user_details_pin";
    String USER_SCREEN_NAME = "user_details_screen_name";
    String USER_USERNAME = "user_details_username";
    String USER_PROPERTY_LIST = "user_details_property_list";
    String USER_IS_USE_MY_LOCATION = "user_details_use_my_location";
    String USER_COUNTRY= "user_details_country";
    String USER_ZIPCODE= "user_details_zipcode";
    String USER_CITY= "user_details_city";
    String USER_ONLINE_STATUS= "user_details_online_status";
    String USER_LOCATION_FLAG= "user_details_location_flag";
    String USER_LAST_SEEN_DATE= "user_details_last_seen_date";



    /**
     * The column order in this statement, not the order of the constants above, sets the column
     * indexes seen by SELECT *. Each of the three flag columns is an INTEGER that defaults to 2
     * when an insert leaves it out. The property list is a BLOB, so it is read back as raw bytes.
     */
    String CREATE_TABLE_USER_DETAILS = "create table " + TABLE_USER_DETAILS + " ( " + USER_ABOUT_ME + " TEXT , "
            + USER_USERNAME + " TEXT , "
            + USER_ADDRESS + " TEXT , "
            + USER_AVATAR_ID + " TEXT , "
            + USER_BIRTHDAY + " TEXT ,"
            + USER_FIRST_NAME + " TEXT , "
            + USER_IS_IP_NEWS + " INTEGER DEFAULT 2 , "
            + USER_LAST_NAME + " TEXT , "
            + USER_LOC_LATITUDE + " TEXT , "
            + USER_LOC_LONGITUDE + " TEXT , "
            + USER_OTHER_CANCER + " TEXT , "
            + USER_PIN + " TEXT , "
            + USER_SCREEN_NAME + " TEXT , "
            + USER_ONLINE_STATUS + " TEXT , "
            + USER_IS_STUPID_NEWS + " INTEGER DEFAULT 2 ,"
            + USER_IS_USE_MY_LOCATION + " INTEGER DEFAULT 2, "
            + USER_PROPERTY_LIST + " BLOB,"
            + USER_LOCATION_FLAG+ " TEXT,"
            + USER_COUNTRY+ " TEXT,"
            + USER_CITY+ " TEXT,"
            + USER_ZIPCODE+ " TEXT ,"
            + USER_LAST_SEEN_DATE+ " TEXT"
            + ") ";

    /**
     * All filter columns are TEXT, the age limits included. As a result, comparing ages inside SQL
     * is lexicographic: "9" sorts after "18".
     */
    String TABLE_FILTER_SETTINGS = "filter_settings_table";

    String FILTER_PATIENTS_SURVIVORS = "filter_settings_patients_survivors";
    String FILTER_CAREGIVERS_COSURVIVORS = "filter_settings_caregivers_cosurvivors";
    String FILTER_AGE_LOWER_LIMIT = "filter_settings_age_lower_limit";
    String FILTER_AGE_UPPER_LIMIT = "filter_settings_age_upper_limit";
    String FILTER_BY_AGE = "filter_settings_by_age";

    /**
     * The constant name says location, but the column it names is filter_settings_by_distance.
     */
    String FILTER_BY_LOCATION = "filter_settings_by_distance";
    String FILTER_NEAR_DISTANCE = "filter_settings_near_distance";
    String FILTER_GENDER = "filter_settings_gender";
    String FILTER_RELATION_STATUS = "filter_settings_relationship_status";
    String FILTER_PARENTAL_STATUS = "filter_settings_parental_status";
    String FILTER_SEXUAL_ORIENTATION = "filter_settings_sexual_orientation";
    String FILTER_RACE = "filter_settings_race";
    String FILTER_CANCER_TYPE = "filter_settings_cancer_type";
    String FILTER_CANCER_STAGE = "filter_settings_cancer_stage";
    String FILTER_TREATMENT_STAGE = "filter_settings_treatment_stage";
    String FILTER_TREATMENT_TYPE = "filter_settings_treatment_type";
    String FILTER_SIDE_EFFECTS = "filter_settings_side_effects";
    String FILTER_CONCERNS = "filter_settings_concerns";
    /**
     * Unlike the other filter columns, this one lacks the filter_settings_ prefix.
     */
    String FILTER_SEARCH_QUERY = "filter_search_query";
    String CREATE_TABLE_FILTER_SETTINGS = "create table " + TABLE_FILTER_SETTINGS + " ( " + FILTER_PATIENTS_SURVIVORS + " TEXT , "
            + FILTER_CAREGIVERS_COSURVIVORS + " TEXT , "
            + FILTER_AGE_LOWER_LIMIT + " TEXT , "
            + FILTER_AGE_UPPER_LIMIT + " TEXT , "
            + FILTER_BY_AGE + " TEXT , "
            + FILTER_BY_LOCATION + " TEXT , "
            + FILTER_NEAR_DISTANCE + " TEXT ,"
            + FILTER_GENDER + " TEXT , "
            + FILTER_RELATION_STATUS + " TEXT , "
            + FILTER_PARENTAL_STATUS + " TEXT , "
            + FILTER_SEXUAL_ORIENTATION + " TEXT , "
            + FILTER_RACE + " TEXT , "
            + FILTER_CANCER_TYPE + " TEXT , "
            + FILTER_CANCER_STAGE + " TEXT , "
            + FILTER_TREATMENT_STAGE+ " TEXT , "
            + FILTER_TREATMENT_TYPE + " TEXT , "
            + FILTER_SIDE_EFFECTS + " TEXT ,"
            + FILTER_CONCERNS + " TEXT,"
            + FILTER_SEARCH_QUERY + " TEXT "
            + ") ";

    String TABLE_CONNECTIONS = "connections_table";
    String CONNECTIONS_PRIMARY = "_id";
    String CONNECTIONS_AVATAR_ID = "connections_avatar_id";
    String CONNECTIONS_BLOCKED_STATUS = "connections_blocked_status";
    String CONNECTIONS_CHAT_ID = "connections_chat_id";
    String CONNECTIONS_DISPLAY_NAME = "connections_display_name";

    String CONNECTIONS_EMAIL = "connections_email";
    String CONNECTIONS_FIRSTNAME = "connections_first_name";
    String CONNECTIONS_LASTNAME = "connections_last_name";
    String CONNECTIONS_HEART_COUNT = "connections_heart_count";
    String CONNECTIONS_REPORT_STATUS = "connections_reported_status";

    String CONNECTIONS_USER_ID = "connections_user_id";
    String CONNECTIONS_USER_STATUS = "connections_user_status";
    String CONNECTIONS_TYPE = "connections_type";
    String CONNECTIONS_CONNECTED_DATE = "connections_connected_date";
    /**
     * The column name is camelCase. SQLite matches column names without regard to case, so
     * messagestarted refers to the same column.
     */
    String CONNECTIONS_MESSAGESTARTED = "messageStarted";


    /**
     * Column names in this table carry the connections_ prefix, apart from _id and messageStarted.
     */
    String CREATE_TABLE_CONNECTIONS = "create table " + TABLE_CONNECTIONS + " ( " + CONNECTIONS_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + CONNECTIONS_AVATAR_ID + " TEXT , "
            + CONNECTIONS_BLOCKED_STATUS + " TEXT , "
            + CONNECTIONS_CHAT_ID + " TEXT ,"
            + CONNECTIONS_DISPLAY_NAME + " TEXT , "
            + CONNECTIONS_EMAIL + " TEXT ,"
            + CONNECTIONS_FIRSTNAME + " TEXT,"
            + CONNECTIONS_LASTNAME + " TEXT ,"
            + CONNECTIONS_HEART_COUNT + " TEXT ,"
            + CONNECTIONS_REPORT_STATUS + " TEXT ,"
            + CONNECTIONS_USER_ID + " TEXT,"
            + CONNECTIONS_USER_STATUS + " TEXT,"
            + CONNECTIONS_TYPE + " TEXT,"
            + CONNECTIONS_CONNECTED_DATE + " TEXT,"
            + CONNECTIONS_MESSAGESTARTED + " TEXT "
            + ") ";


    /**
     * The column constants for this table reuse the exact strings of the connection columns. The
     * two tables therefore share column names, and one set of ContentValues keys fits both; only
     * the table name and URI tell them apart.
     */
    String TABLE_FAVORITES = "favorites_table";
    String FAVORITES_PRIMARY = "_id";
    String FAVORITES_AVATAR_ID = "connections_avatar_id";
    String FAVORITES_BLOCKED_STATUS = "connections_blocked_status";
    String FAVORITES_CHAT_ID = "connections_chat_id";
    String FAVORITES_DISPLAY_NAME = "connections_display_name";

    String FAVORITES_EMAIL = "connections_email";
    String FAVORITES_FIRSTNAME = "connections_first_name";
    String FAVORITES_LASTNAME = "connections_last_name";
    String FAVORITES_HEART_COUNT = "connections_heart_count";
    String FAVORITES_REPORT_STATUS = "connections_reported_status";

    String FAVORITES_USER_ID = "connections_user_id";
    String FAVORITES_USER_STATUS = "connections_user_status";
    String FAVORITES_TYPE = "connections_type";
    String FAVORITES_CONNECTED_DATE = "connections_connected_date";
    String FAVORITES_MESSAGESTARTED = "messageStarted";


    /**
     * The layout matches CREATE_TABLE_CONNECTIONS column for column, so rows can be copied between
     * the two tables without renaming anything.
     */
    String CREATE_TABLE_FAVORITES = "create table " + TABLE_FAVORITES + " ( " + FAVORITES_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + FAVORITES_AVATAR_ID + " TEXT , "
            + FAVORITES_BLOCKED_STATUS + " TEXT , "
            + FAVORITES_CHAT_ID + " TEXT ,"
            + FAVORITES_DISPLAY_NAME + " TEXT , "
            + FAVORITES_EMAIL + " TEXT ,"
            + FAVORITES_FIRSTNAME + " TEXT,"
            + FAVORITES_LASTNAME + " TEXT ,"
            + FAVORITES_HEART_COUNT + " TEXT ,"
            + FAVORITES_REPORT_STATUS + " TEXT ,"
            + FAVORITES_USER_ID + " TEXT,"
            + FAVORITES_USER_STATUS + " TEXT,"
            + FAVORITES_TYPE + " TEXT,"
            + FAVORITES_CONNECTED_DATE + " TEXT,"
            + FAVORITES_MESSAGESTARTED + " TEXT "
            + ") ";


    String TABLE_BLOCKED_USERS = "blocked_users_table";
    String BLOCKED_USERS_PRIMARY = "_id";
    String BLOCKED_USERS_USER_ID = "blocked_users_user_id";
    String BLOCKED_USERS_FIRST_NAME = "blocked_users_first_name";
    String BLOCKED_USERS_LAST_NAME = "blocked_users_last_name";
    String BLOCKED_USERS_HEART_COUNT = "blocked_users_heart_count";
    String BLOCKED_USERS_REPORT_ABUSE_STATUS = "blocked_users_report_abuse_status";
    String BLOCKED_USERS_AVATAR_ID = "blocked_users_avatar_id";
    /**
     * Heart count and report status are TEXT here, as in the connection tables, so they come back
     * as strings.
     */
    String CREATE_TABLE_BLOCKED_USERS = "create table " + TABLE_BLOCKED_USERS + " ( " + BLOCKED_USERS_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + BLOCKED_USERS_USER_ID + " TEXT , "
            + BLOCKED_USERS_FIRST_NAME + " TEXT , "
            + BLOCKED_USERS_LAST_NAME + " TEXT , "
            + BLOCKED_USERS_HEART_COUNT + " TEXT ,"
            + BLOCKED_USERS_REPORT_ABUSE_STATUS + " TEXT ,"
            + BLOCKED_USERS_AVATAR_ID + " TEXT"
            + ") ";


    /**
     * Column names in this table use the matches_ prefix, except the key. The constant names do
     * not always match their values: MATCHES_USER_LOCATION names matches_is_location_on, for
     * example.
     */
    String TABLE_MATCHES = "matches_table";
    String MATCHES_PRIMARY = "_id";
    String MATCHES_USER_ADDRESS = "matches_user_address";
    String MATCHES_USER_AGE = "matches_user_age";
    String MATCHES_USER_AVATAR_IMAGE_ID = "matches_user_avatar_image_id";
    String MATCHES_USER_CANCER_STAGE = "matches_user_cancer_stage";
    String MATCHES_USER_EMAIL = "matches_user_email";
    String MATCHES_USER_FIRTNAME = "matches_user_firstname";
    String MATCHES_USER_GENDER = "matches_user_gender";
    String MATCHES_USER_HEARTCOUNT = "matches_user_heartcount";
    String MATCHES_USER_IAM = "matches_user_iam";
    String MATCHES_USER_IS_BOOK_MARKED = "matches_user_bookmarked";

    String MATCHES_USER_OTHER_CANCER_STAGE = "matches_user_other_cancer_stage";
    String MATCHES_USER_LASTNAME = "matches_user_lastname";
    String MATCHES_USER_PRIMARY_CANCER = "matches_user_primarycancer";
    String MATCHES_USER_USERID = "matches_user_id";
    String MATCHES_USER_STATUS = "matches_user_status";
    String MATCHES_USER_LOCATION = "matches_is_location_on";
    String MATCHES_USER_DISTANCE = "matches_user_distance";
    String MATCHES_USER_JOINED_DATE = "matches_user_join_date";
    String MATCHES_USER_MATCHES_PERCENTAGE = "matches_percentage";
    String MATCHES_USER_COUNTRY= "matches_user_country";
    String MATCHES_USER_CITY= "matches_user_city";

    /**
     * The key is declared through CONNECTIONS_PRIMARY. It holds the same "_id" string as
     * MATCHES_PRIMARY, so the resulting column is the same. Distance is REAL, so it sorts
     * numerically: 2.5 comes before 10.0, which would not hold for text.
     */
    String CREATE_TABLE_MATCHES = "create table " + TABLE_MATCHES + " (" + CONNECTIONS_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + MATCHES_USER_ADDRESS + " TEXT , "
            + MATCHES_USER_AGE + " TEXT , "
            + MATCHES_USER_AVATAR_IMAGE_ID + " TEXT , "
            + MATCHES_USER_CANCER_STAGE + " TEXT , "
            + MATCHES_USER_EMAIL + " TEXT ,"
            + MATCHES_USER_FIRTNAME + " TEXT , "
            + MATCHES_USER_GENDER + "  TEXT , "
            + MATCHES_USER_HEARTCOUNT + " TEXT , "
            + MATCHES_USER_IAM + " TEXT , "
            + MATCHES_USER_IS_BOOK_MARKED + " TEXT , "
            + MATCHES_USER_OTHER_CANCER_STAGE + " TEXT , "
            + MATCHES_USER_LASTNAME + " TEXT , "
            + MATCHES_USER_PRIMARY_CANCER + " TEXT , "
            + MATCHES_USER_USERID + " TEXT , "
            + MATCHES_USER_STATUS + " TEXT , "
            + MATCHES_USER_LOCATION + " TEXT, "
            + MATCHES_USER_DISTANCE + " REAL,"
            + MATCHES_USER_JOINED_DATE + " TEXT ,"
            + MATCHES_USER_MATCHES_PERCENTAGE + " TEXT,"
            + MATCHES_USER_COUNTRY+ " TEXT ,"
            + MATCHES_USER_CITY+ " TEXT"
            + ") ";

    String TABLE_PENDING_REQUESTS = "pending_request_table";
    String PENDING_REQUEST_PRIMARY = "_id";
    String PENDING_REQUEST_USER_ID = "pending_request_user_id";
    String PENDING_REQUEST_FIRST_NAME = "pending_request_first_name";
    String PENDING_REQUEST_LAST_NAME = "pending_request_last_name";
    String PENDING_REQUEST_TYPE = "pending_request_type";
    String PENDING_REQUEST_AVATAR_ID = "pending_request_avatar_id";
    String PENDING_REQUEST_BOOKMARK = "pending_request_bookmark";

    /**
     * Each pending request gets an autoincrementing _id. The bookmark value is TEXT, like the
     * flags in the other tables.
     */
    String CREATE_TABLE_PENDING_REQUEST = "create table " + TABLE_PENDING_REQUESTS + " ( " + PENDING_REQUEST_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + PENDING_REQUEST_USER_ID + " TEXT , "
            + PENDING_REQUEST_FIRST_NAME + " TEXT , "
            + PENDING_REQUEST_LAST_NAME + " TEXT , "
            + PENDING_REQUEST_TYPE + " TEXT ,"
            + PENDING_REQUEST_AVATAR_ID + " TEXT ,"
            + PENDING_REQUEST_BOOKMARK + " TEXT"
            + ") ";

    /**
     * SQLite raises an error when a column is added that already exists. CREATE_TABLE_USER_DETAILS
     * already defines this column, so this statement can only succeed on a user details table that
     * lacks it.
     */
    String ALTER_TABLE_USER_DETAILS_ADD_LAST_SEEN ="ALTER TABLE "+TABLE_USER_DETAILS
            +" ADD COLUMN "+USER_LAST_SEEN_DATE+" TEXT";


    String TABLE_COUNTRY_DATA = "country_data_table";
    String COUNTRY_REQUEST_PRIMARY = "_id";
    String COUNTRY_CODE = "country_code";
    String COUNTRY_NAME = "country_name";

    /**
     * This statement has no space between the table name and the opening parenthesis. SQLite
     * accepts that, so the table is created the same way as the others.
     */
    String CREATE_TABLE_COUNTRY = "create table " +TABLE_COUNTRY_DATA
            +"(" + COUNTRY_REQUEST_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + COUNTRY_CODE + " TEXT , "
            + COUNTRY_NAME + " TEXT"+") ";

    /**
     * The group chat table repeats the one-to-one chat layout with group_ prefixed names. This
     * keeps the two message stores separate tables with separate URIs.
     */
    String TABLE_GROUP_CHAT_MSG = "group_chat_messages_table";
    String GROUP_CHAT_PRIMARY = "_id";

    String GROUP_CHAT_USER_CHATID = "group_chat_user_chat_id";
    String GROUP_CHAT_FROMUSERID = "group_chat_from_user_id";
    String GROUP_CHAT_TOUSERID = "group_to_user_id";

    String GROUP_CHAT_MSG = "group_chat_message";
    String GROUP_CHAT_TIME_IN_MILLIS = "group_chat_time_in_millis";
    String GROUP_CHAT_DATE = "group_chat_date";
    String GROUP_CHAT_TIME = "group_chat_time";
    String GROUP_CHAT_STATUS = "group_chat_status";

    /**
     * Status defaults to 0 and the timestamp is an INTEGER, exactly as in CREATE_TABLE_CHAT, so
     * both message tables can be queried and sorted the same way.
     */
    String CREATE_TABLE_GROUP_CHAT = "create table " + TABLE_GROUP_CHAT_MSG + " ( " + GROUP_CHAT_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + GROUP_CHAT_USER_CHATID + " TEXT , "
            + GROUP_CHAT_FROMUSERID + " TEXT , "
            + GROUP_CHAT_TOUSERID + " TEXT , "
            + GROUP_CHAT_MSG + " TEXT , "
            + GROUP_CHAT_TIME_IN_MILLIS + " INTEGER,"
            + GROUP_CHAT_DATE + " TEXT,"
            + GROUP_CHAT_TIME + " TEXT,"
            + GROUP_CHAT_STATUS + " INTEGER DEFAULT 0 "
            + ") ";

    /**
     * The codes are all distinct, so a switch over them can tell the tables apart. A new table
     * needs a new unused value.
     */
    int TAB_LOGIN_ID = 100;
    int TAB_CHAT_MSG_ID = 101;
    int TAB_MASTER_DATA_ID = 102;

    int TAB_USER_DETAILS_ID = 103;
    int TAB_FILTER_SETTINGS_ID = 104;
    int TAB_CONNECTIONS_ID = 105;
    int TAB_BLOCKED_USERS_ID = 106;
    int TAB_MATCHES_ID = 107;
    int TAB_PENDING_REQUEST_ID = 108;
    int TAB_COUNTRY_REQUEST_ID = 109;
    int TAB_FAVORITES_ID = 110;
    int TAB_GROUP_CHAT_MSG_ID = 111;

    /**
     * Each URI is BASE_URI plus the SQL table name, so the path segment always equals the table
     * name. Renaming a table therefore also changes its URI.
     */
    Uri LOGIN_URI = Uri.parse(BASE_URI + TABLE_LOGIN);
    Uri CHAT_MSG_URI = Uri.parse(BASE_URI + TABLE_CHAT_MSG);
    Uri MASTER_DATA_URI = Uri.parse(BASE_URI + TABLE_MASTER_DATA);
    Uri USER_DETAILS_URI = Uri.parse(BASE_URI + TABLE_USER_DETAILS);
    Uri FILTER_SETTINGS_URI = Uri.parse(BASE_URI + TABLE_FILTER_SETTINGS);
    Uri CONNECTIONS_URI = Uri.parse(BASE_URI + TABLE_CONNECTIONS);

    Uri BLOCKED_USERS_URI = Uri.parse(BASE_URI + TABLE_BLOCKED_USERS);
    Uri MATCHES_USERS_URI = Uri.parse(BASE_URI + TABLE_MATCHES);
    Uri PENDING_REQUESTS_URI = Uri.parse(BASE_URI + TABLE_PENDING_REQUESTS);
    Uri GROUP_CHAT_MSG_URI = Uri.parse(BASE_URI + TABLE_GROUP_CHAT_MSG);
    /**
     * Favorites have their own URI even though their columns match the connections table, so
     * observers of one table are not tied to changes in the other.
     */
    Uri FAVORITES_URI = Uri.parse(BASE_URI + TABLE_FAVORITES);

    /**
     * The country URI pairs with TAB_COUNTRY_REQUEST_ID and points at country_data_table, not at a
     * table named after requests.
     */
    Uri COUNTRY_REQUEST_URI=Uri.parse(BASE_URI + TABLE_COUNTRY_DATA);

}
