/*
 * Holds the GCM constants shared by the push classes. These are the server and sender settings,
 * the broadcast action and extra key, and the twelve push codes that GCMIntentService.handlePush
 * compares without regard to case. NOTIFICATION_MSG_MAP pairs ten of those codes with display
 * text, and a static block fills it once when the class loads. displayMessage sends the message
 * text as a broadcast under DISPLAY_MESSAGE_ACTION.
 */
package com.talrora.pushnotification;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants and helpers for GCM push notifications.
 */
public final class GCMUtil {
    static final String SERVER_URL = "http://10.10.10.206:8080/gcm-demo/";
    static final String TAG = "GCMDemo";
    static final String DISPLAY_MESSAGE_ACTION = "com.talrora.pushnotification.DISPLAY_MESSAGE";
    /**
     * The key "message" matches the literal extra name that GCMIntentService uses in its
     * COUNTUPDATED broadcasts.
     */
    static final String EXTRA_MESSAGE = "message";
    /**
     * Both GCMIntentService and GCMService.register select this id, because their version check
     * compares 2.7 against 2.0.
     */
    static final String SENDER_ID_VERSION3 = "YOUR_GCM_SENDER_ID_V3";
    static final String SENDER_ID_VERSION1 = "YOUR_GCM_SENDER_ID_V1";

    /**
     * Push codes to handle the messages sent from server
     */
    public static final String CREATE_REQUEST_CODE = "1";
    /**
     * The codes are numeric strings, and handlePush matches them as text, not as numbers.
     */
    public static final String ACCEPT_REQUEST_CODE = "2";
    public static final String OFFLINE_MSG_CODE = "3";
    public static final String LOGOUT_MSG_CODE = "4";
    public static final String PROPERTY_REF_MSG_CODE = "5";
    public static final String BAN_USER_MSG_CODE = "6";
    public static final String RESET_PASSWORD_CODE = "7";
    public static final String NOTIFICATION_MSG_CODE = "8";
    public static final String TALRORA_MSG_CODE = "9";
    public static final String GROUPCHAT_MSG_CODE = "10";
    public static final String COUNTRY_CODE = "11";
    public static final String CITY_CODE = "12";

    /**
     * Keyed by push code. NOTIFICATION_MSG_CODE and TALRORA_MSG_CODE have no entry, so lookups
     * for them return null.
     */
    public static final Map<String, String> NOTIFICATION_MSG_MAP = new HashMap<String, String>();



    static {
        NOTIFICATION_MSG_MAP.put(CREATE_REQUEST_CODE, "You have a connection request from");
        NOTIFICATION_MSG_MAP.put(ACCEPT_REQUEST_CODE, "Your request was accepted by");
        NOTIFICATION_MSG_MAP.put(OFFLINE_MSG_CODE, "You have a message from");
        NOTIFICATION_MSG_MAP.put(LOGOUT_MSG_CODE, "You are currently logged in from other device");
        NOTIFICATION_MSG_MAP.put(PROPERTY_REF_MSG_CODE, "An update from server is available.");
        NOTIFICATION_MSG_MAP.put(BAN_USER_MSG_CODE, "Your account has been banned by the administrator.");
        NOTIFICATION_MSG_MAP.put(RESET_PASSWORD_CODE, "Your password has been reset by the administrator.");
        NOTIFICATION_MSG_MAP.put(GROUPCHAT_MSG_CODE, "Group chat has been created.");
        NOTIFICATION_MSG_MAP.put(COUNTRY_CODE, "An update in Country List.");
        NOTIFICATION_MSG_MAP.put(CITY_CODE, "An update in City List.");
    }

    /**
     * Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under the EXTRA_MESSAGE
     * key.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
