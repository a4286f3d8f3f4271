/*
 * Creates and versions the app's local SQLite schema. A lazily built shared instance, bound to the
 * application context, opens the database named by DB_NAME at DB_VERSION. The framework calls
 * onCreate on first open, or onUpgrade when the stored version is lower than DB_VERSION. onCreate
 * builds twelve tables for login, one-to-one and group chat, master data, the user's profile and
 * filter settings, connections, favorites, blocked users, matches, pending requests and countries.
 * DBProvider reaches the database only through getInstance, so all provider operations share this
 * one helper.
 */
package com.talrora.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper implements DBConstant {

    /**
     * Single shared helper kept for the life of the process; it stays null until the first
     * getInstance call.
     */
    private static DBHelper helper;

    /**
     * Passes no cursor factory, so queries return the default cursor type. DB_NAME and DB_VERSION
     * come from DBConstant, and raising DB_VERSION is what makes existing installs run onUpgrade.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Returns the shared helper, creating it on the first call. It stores the application context
     * rather than the caller's, so an Activity passed in is not kept alive by the static field.
     */
    public static DBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new DBHelper(context.getApplicationContext());
        }

        return helper;
    }

    /**
     * Runs only when the database file does not yet exist. An existing install never runs it
     * again, so a table or column added here reaches older databases only through a matching step
     * in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // login_table has no primary key or unique column, so nothing in the schema stops
        // duplicate rows. A delete with a null selection, as DBWipe issues, empties it.
        db.execSQL("create table login_table ( email_id TEXT , password TEXT , phone TEXT ,user_id TEXT , search_query VARCHAR ,"
                + "first_name TEXT,last_name TEXT ,chat_id TEXT ,pin_code TEXT ,avatar_image_id TEXT ) ");

        // chat_time_in_millis is INTEGER, so ordering by it is numeric. chat_status becomes 0 when
        // an insert omits it. The autoincrement _id is the row id that DBProvider.insert appends
        // to the URI it returns.
        db.execSQL("create table chat_messages_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "chat_user_chat_id TEXT , "
                + "chat_from_user_id TEXT , to_user_id TEXT , chat_message TEXT , "
                + "chat_time_in_millis INTEGER,chat_date TEXT,chat_time TEXT,"
                + "chat_status INTEGER DEFAULT 0 ) ");

        // Mirrors the one-to-one chat table, but every column carries a group_ prefix.
        // Projections, selections and ContentValues keys written for one table therefore do not
        // work against the other.
        db.execSQL("create table group_chat_messages_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "group_chat_user_chat_id TEXT , "
                + "group_chat_from_user_id TEXT , group_to_user_id TEXT , group_chat_message TEXT , "
                + "group_chat_time_in_millis INTEGER,group_chat_date TEXT,group_chat_time TEXT,"
                + "group_chat_status INTEGER DEFAULT 0 ) ");

        db.execSQL("create table master_data_table ( master_data_type_id TEXT , master_data_type_value TEXT , "
                + "master_data_type_value_id TEXT , master_data_is_default TEXT ,master_data_is_other_desc TEXT ) ");

        // The three INTEGER flags default to 2, not 0, when an insert omits them.
        // user_details_last_seen_date is already in this statement, so fresh installs end up with
        // the same column that onUpgrade adds to version 1 databases.
        db.execSQL("create table user_details_table ( user_details_about_me TEXT , "
                + "user_details_username TEXT , user_details_address TEXT , "
                + "user_details_avatar_id TEXT , user_details_birthday TEXT ,"
                + "user_details_first_name TEXT , user_details_is_ip_news INTEGER DEFAULT 2 , "
                + "user_details_last_name TEXT , user_details_latitude TEXT , "
                + "user_details_longitude TEXT , user_details_other_cancer TEXT , "
                + "user_details_pin TEXT , user_details_screen_name TEXT , user_details_online_status TEXT , "
                + "user_details_is_stupid_news INTEGER DEFAULT 2 ,"
                + "user_details_use_my_location INTEGER DEFAULT 2, "
                + "user_details_property_list BLOB,user_details_location_flag TEXT,user_details_country TEXT,"
                + "user_details_city TEXT,user_details_zipcode TEXT ,"
                + "user_details_last_seen_date TEXT) ");


        // Every filter value, including the age limits and distance, is TEXT. SQL comparisons and
        // ordering on them are therefore lexical: '9' sorts after '10'.
        db.execSQL("create table filter_settings_table ( filter_settings_patients_survivors TEXT , "
                + "filter_settings_caregivers_cosurvivors TEXT , filter_settings_age_lower_limit TEXT , "
                + "filter_settings_age_upper_limit TEXT , filter_settings_by_age TEXT , "
                + "filter_settings_by_distance TEXT , filter_settings_near_distance TEXT ,"
                + "filter_settings_gender TEXT , filter_settings_relationship_status TEXT , "
                + "filter_settings_parental_status TEXT , filter_settings_sexual_orientation TEXT , "
                + "filter_settings_race TEXT , filter_settings_cancer_type TEXT , filter_settings_cancer_stage TEXT , "
                + "filter_settings_treatment_stage TEXT , filter_settings_treatment_type TEXT , "
                + "filter_settings_side_effects TEXT ,filter_settings_concerns TEXT,filter_search_query TEXT ) ");

        db.execSQL("create table connections_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "connections_avatar_id TEXT , connections_blocked_status TEXT , "
                + "connections_chat_id TEXT ,connections_display_name TEXT , "
                + "connections_email TEXT ,"
                + "connections_first_name TEXT,connections_last_name TEXT ,"
                + "connections_heart_count TEXT ,connections_reported_status TEXT ,"
                + "connections_user_id TEXT,connections_user_status TEXT,"
                + "connections_type TEXT,"
                + "connections_connected_date TEXT,"
                + "messageStarted TEXT ) ");

        db.execSQL("create table blocked_users_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "blocked_users_user_id TEXT , blocked_users_first_name TEXT , "
                + "blocked_users_last_name TEXT , blocked_users_heart_count TEXT ,"
                + "blocked_users_report_abuse_status TEXT ,blocked_users_avatar_id TEXT) ");

        // matches_user_distance is the only REAL column, so ordering by distance is numeric. TEXT
        // columns such as matches_user_age compare as strings.
        db.execSQL("create table matches_table ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "matches_user_address TEXT , matches_user_age TEXT , "
                + "matches_user_avatar_image_id TEXT , matches_user_cancer_stage TEXT , "
                + "matches_user_email TEXT ,"
                + "matches_user_firstname TEXT , matches_user_gender  TEXT , "
                + "matches_user_heartcount TEXT , matches_user_iam TEXT , "
                + "matches_user_bookmarked TEXT , matches_user_other_cancer_stage TEXT , "
                + "matches_user_lastname TEXT , matches_user_primarycancer TEXT , "
                + "matches_user_id TEXT , matches_user_status TEXT , "
                + "matches_is_location_on TEXT, matches_user_distance REAL,"
                + "matches_user_join_date TEXT ,"
                + "matches_percentage TEXT,matches_user_country TEXT ,matches_user_city TEXT) ");

        db.execSQL("create table pending_request_table ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "pending_request_user_id TEXT , pending_request_first_name TEXT , "
                + "pending_request_last_name TEXT , pending_request_type TEXT ,"
                + "pending_request_avatar_id TEXT ,pending_request_bookmark TEXT) ");

        // Favorites share the column layout of the connections table
        db.execSQL("create table favorites_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "connections_avatar_id TEXT , connections_blocked_status TEXT , "
                + "connections_chat_id TEXT ,connections_display_name TEXT , "
                + "connections_email TEXT ,"
                + "connections_first_name TEXT,connections_last_name TEXT ,"
                + "connections_heart_count TEXT ,connections_reported_status TEXT ,"
                + "connections_user_id TEXT,connections_user_status TEXT,"
                + "connections_type TEXT,"
                + "connections_connected_date TEXT,"
                + "messageStarted TEXT ) ");

        // Holds country codes and names, keyed by an autoincrement _id.
        db.execSQL("create table country_data_table("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "country_code TEXT , "
                + "country_name TEXT) ");
    }

    /**
     * Applies changes keyed on the version the device currently holds. Only version 1 has a step:
     * it adds the last-seen column that onCreate already includes for new installs. A database at
     * any other old version matches default and is left unchanged. The break stops version 1 from
     * running later steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE user_details_table ADD COLUMN user_details_last_seen_date TEXT");
                break;
            default:
                break;
        }
    }

}
