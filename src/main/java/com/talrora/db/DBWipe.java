/*
 * Clears tables through the app's ContentResolver with null selections, so each call removes every
 * row of one table and DBProvider notifies observers of that URI. wipeWholeData clears five
 * tables: login, user details, filter settings, blocked users and matches. Master data, chat,
 * pending requests, countries, connections and favorites are cleared only by their own methods.
 */
package com.talrora.db;

import android.content.Context;

public class DBWipe implements DBConstant {

    /**
     * Used only to reach the ContentResolver; the context passed in is kept for the life of this
     * object.
     */
    private Context context;

    public DBWipe(Context context) {
        this.context = context;
    }

    /**
     * Each delete is independent and none shares a transaction, so an exception from one leaves
     * the tables after it uncleared.
     */
    public void wipeWholeData() {
        clearLogin();
        clearUserProfile();
        clearFilterSettings();
        clearBlockedUsers();
        clearMatchesUsers();
    }

    public void clearLogin() {
        context.getContentResolver().delete(LOGIN_URI, null, null);
    }

    public void clearUserProfile() {
        context.getContentResolver().delete(USER_DETAILS_URI, null, null);
    }

    public void clearFilterSettings() {
        context.getContentResolver().delete(FILTER_SETTINGS_URI, null, null);
    }

    public void clearMasterData() {
        context.getContentResolver().delete(MASTER_DATA_URI, null, null);
    }

    public void clearChat() {
        context.getContentResolver().delete(CHAT_MSG_URI, null, null);
    }

    public void clearBlockedUsers() {
        context.getContentResolver().delete(BLOCKED_USERS_URI, null, null);
    }

    public void clearPendingRequests() {
        context.getContentResolver().delete(PENDING_REQUESTS_URI, null, null);
    }

    public void clearMatchesUsers() {
        context.getContentResolver().delete(MATCHES_USERS_URI, null, null);
    }

    public void clearCountry() {
        context.getContentResolver().delete(COUNTRY_REQUEST_URI, null, null);
    }

    public void clearConnectionList() {
        context.getContentResolver().delete(CONNECTIONS_URI, null, null);
    }

    public void clearFavList() {
        context.getContentResolver().delete(FAVORITES_URI, null, null);
    }
}
