/*
 * Persists small app settings as key–value pairs in two private SharedPreferences files. Each
 * setter opens its file, puts one value and calls commit(), which writes before returning. Each
 * getter reads one key and returns a fixed default when the key is absent. Keys in the FILENAME_1
 * file can be wiped at once by clearLoginPref: the login flag, session key, passcode, lock and
 * chat data, and request counters. Keys in the FILENAME file survive it: username, avatar path,
 * account status, device token, walkthrough, counts and master data version. A setter and its
 * getter always name the same file and key, so a stored value is read back on the next call.
 */
package com.talrora.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrora.activity.Constants;

public class PreferenceUtil implements Constants {
    /**
     * Name of the file holding login-scoped values; clearLoginPref empties exactly this file, so
     * any key added here is lost whenever that method runs.
     */
    private static final String FILENAME_1 = "LoginSharedPreference";
    /**
     * Name of the file for values that must outlive clearLoginPref; a key moved between the two
     * files is no longer found by code still reading the other file.
     */
    private static final String FILENAME = "AppSharedPreference";

    //User Login status
    public static void setLoginStatus(Context context, boolean loginStatus) {
        // getSharedPreferences hands back the same instance for the same name within the process,
        // so every method here sees the values the others have committed.
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("loginStatus", loginStatus);
        // commit() writes synchronously; its boolean success result is not passed back to the
        // caller.
        editor.commit();
    }

    /**
     * Returns false until setLoginStatus has stored a value, and again after clearLoginPref
     * removes it; the result is boxed but never null.
     */
    public static Boolean getLoginStatus(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        return (shared.getBoolean("loginStatus", false));
    }

    //Session Key
    public static void setSessionKey(Context context, String session) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sessionKey", session);
        editor.commit();
    }

    public static String getSessionKey(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // Null until a session key is stored or after clearLoginPref, so callers must handle a
        // null result.
        return (shared.getString("sessionKey", null));
    }

    public static void setUseMyLocation(Context context, String useMyLocation) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("useMyLocation", useMyLocation);
        editor.commit();
    }

    public static String getUseMyLocation(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // A missing value reads as the string "2" rather than null.
        return (shared.getString("useMyLocation", "2"));
    }

    public static void setRegistrationStatus(Context context, String status) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("RegStatus", status);
        editor.commit();
    }

    public static String getRegistrationStatus(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        return (shared.getString("RegStatus", null));
    }

    public static void setPasswordFlag(Context context, String status) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("passwordFlag", status);
        editor.commit();
    }

    public static String getPasswordFlag(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // A missing flag reads as "N".
        return (shared.getString("passwordFlag", "N"));
    }

    public static void setSearchQuery(Context context, String search) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("search query", search);
        editor.commit();
    }

    public static String getSearchQuery(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        return (shared.getString("search query", null));
    }

    /**
     * The key is chosen by the caller, so each counter lives under its own name in the login file.
     * A key equal to a fixed name such as "passcode" shares that entry, and all counters are
     * removed by clearLoginPref.
     */
    public static void setRequestCount(Context context, String key,
                                       String count) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, count);
        editor.commit();
    }

    public static String getRequestCount(Context context, String key) {

        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // An unknown key reads as "0", so a counter never stored starts from "0"; the value is a
        // string and the caller must parse it.
        return (shared.getString(key, "0"));
    }

    public static void setPassCode(Context context, String passcode) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("passcode", passcode);
        editor.commit();
    }

    public static String getPassCode(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // Null when no passcode has been stored or after clearLoginPref.
        return (shared.getString("passcode", null));
    }

    public static void setUserChatId(Context context, String userChatId) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("userChatId", userChatId);
        editor.commit();
    }

    public static String getUserChatId(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        return (shared.getString("userChatId", null));
    }
    public static void setUsername(Context context, String username) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", username);
        editor.commit();
    }
    public static String getUsername(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        // A missing username reads as an empty string rather than null.
        return (shared.getString("username", ""));
    }
    public static void setAvatarBaseUrl(Context context, String avatarUrl) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("avatarUrl", avatarUrl);
        editor.commit();
    }
    public static String getAvatarBaseUrl(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        String url = shared.getString("avatarUrl", null);
        // Only a path is stored, and a fixed host prefix is prepended on read: a stored "/a/b.png"
        // comes back as the prefix followed by "/a/b.png". If nothing was stored, the result stays
        // null instead of a bare host.
        if(url!=null){
            url = "https://mobile.example:443"+url;
        }
        return url;
    }

    /**
     * Removes every key in the login file in one commit, including request counters and passcode
     * values, and leaves the app file untouched. Afterwards getLoginStatus returns false and
     * getPasscodeStatus returns true.
     */
    public static void clearLoginPref(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
    public static void setPasscodeStatus(Context context, boolean passcodeStatus) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("passcodeStatus", passcodeStatus);
        editor.commit();
    }

    public static boolean getPasscodeStatus(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // Defaults to true when never set, so readers treat the passcode as on until false is
        // stored; clearLoginPref brings back this default.
        return (shared.getBoolean("passcodeStatus", true));
    }

    public static void setAccountStatus(Context context, boolean accountStatus) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("accountStatus", accountStatus);
        editor.commit();
    }

    public static boolean getAccountStatus(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        // Also defaults to true, but it is kept in the app file, so clearLoginPref does not reset
        // it.
        return (shared.getBoolean("accountStatus", true));
    }
    public static void setLockStatus(Context context, boolean lockstate) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME_1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("islocked", lockstate);
        editor.commit();
    }

    public static boolean getLockStatus(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME_1,
                Context.MODE_PRIVATE);
        // False when never set or after clearLoginPref.
        return (shared.getBoolean("islocked", false));
    }
    public static void setDeviceTokenId(Context context, String deviceTokenId) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceTokenId", deviceTokenId);
        editor.commit();
    }

    public static String getDeviceTokenId(Context context) {
        SharedPreferences shared = null;
        try {
            shared = context.getSharedPreferences(FILENAME,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing token reads as an empty string.
        return (shared.getString("deviceTokenId", ""));
    }

    public static String getWalkThrough(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        // A missing walkthrough value reads as an empty string.
        return prefs.getString("walkthrough", "");
    }

    public static void setWalkThrough(Context context, String walkThrough) {
        SharedPreferences prefs = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("walkthrough", walkThrough);
        editor.commit();

    }

    public static String getPropertyCount(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        // The count is stored as a string and reads as "0" when absent.
        return (shared.getString("propertyIdCount", "0"));
    }

    public static void setPropertyCount(Context context,
                                        String propertyCountId) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("propertyIdCount", propertyCountId);
        editor.commit();
    }

    public static String getNotificationCount(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        // A missing count reads as "1", unlike getPropertyCount, which defaults to "0".
        return (shared.getString("notificationCount", "1"));
    }

    public static void setNotificationCount(Context context,
                                        String notificationCount) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("notificationCount", notificationCount);
        editor.commit();
    }

    public static void setMasterDataVersion(Context context, String version) {
        SharedPreferences settings = context.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("masterDataVersion", version);
        editor.commit();
    }

    public static String getMasterDataVersion(Context context) {
        SharedPreferences shared = null;
        try {
            shared = context.getSharedPreferences(FILENAME,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing version reads as an empty string.
        return (shared.getString("masterDataVersion", ""));
    }


}
