/*
 * Exposes the local SQLite tables to the rest of the app as a content provider under the authority
 * com.talrora.activity.provider. Each operation maps the URI path, which must be exactly a table
 * name, to a table through a static UriMatcher. It then runs the matching SQLiteDatabase call on
 * the DBHelper singleton and notifies observers, so cursors registered by query reload. The
 * framework calls onCreate before any other method, and delete and update rely on the dbHelper
 * field set there. Two extra public methods run arbitrary SQL directly, skipping both the URI
 * mapping and change notification.
 */
package com.talrora.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DBProvider extends ContentProvider implements DBConstant {

    /**
     * Codes returned by uriMatcher.match. They only need to differ from each other and from
     * UriMatcher.NO_MATCH (-1); the numbers carry no other meaning.
     */
    private static final int LOGIN_TABLE_ID = 100;
    private static final int CHAT_MESSAGES_TABLE_ID = 101;
    private static final int MASTER_DATA_TABLE_ID = 102;
    private static final int USER_DETAILS_TABLE_ID = 103;
    private static final int FILTER_SETTINGS_TABLE_ID = 104;
    private static final int CONNECTIONS_TABLE_ID = 105;
    private static final int BLOCKED_USERS_TABLE_ID = 106;
    private static final int MATCHES_TABLE_ID = 107;
    private static final int PENDING_REQUESTS_TABLE_ID = 108;
    private static final int COUNTRY_REQUESTS_TABLE_ID = 109;
    private static final int FAVORITES_TABLE_ID = 110;
    private static final int GROUP_CHAT_MESSAGES_TABLE_ID = 111;
    /**
     * Filled once in the static block. Each path is a bare table name with no '#' wildcard, so a
     * URI with a row id appended, such as the one insert returns, matches nothing. Every operation
     * throws IllegalArgumentException for such a URI.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        uriMatcher.addURI("com.talrora.activity.provider", "login_table", LOGIN_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "chat_messages_table", CHAT_MESSAGES_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "master_data_table", MASTER_DATA_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "user_details_table", USER_DETAILS_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "filter_settings_table", FILTER_SETTINGS_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "connections_table", CONNECTIONS_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "blocked_users_table", BLOCKED_USERS_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "matches_table", MATCHES_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "pending_request_table", PENDING_REQUESTS_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "group_chat_messages_table", GROUP_CHAT_MESSAGES_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "favorites_table", FAVORITES_TABLE_ID);
        uriMatcher.addURI("com.talrora.activity.provider", "country_data_table", COUNTRY_REQUESTS_TABLE_ID);
    }

    /**
     * Set in onCreate. delete, update, doRawQuery and doDelete read this field, while insert,
     * query and bulkInsert call DBHelper.getInstance, which returns the same object.
     */
    private DBHelper dbHelper;

    /**
     * Deletes the rows matching selection from the mapped table and returns the count SQLite
     * reports. A null selection targets every row, which is how DBWipe clears whole tables.
     * Observers of uri are notified even when no row was removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws SQLiteException {
        int uriCode = uriMatcher.match(uri);
        String tablename = null;
        int numberOfRowEffected = 0;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it and then throws.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriCode) {

            case LOGIN_TABLE_ID:
                tablename = "login_table";
                break;
            case CHAT_MESSAGES_TABLE_ID:
                tablename = "chat_messages_table";
                break;
            case MASTER_DATA_TABLE_ID:
                tablename = "master_data_table";
                break;
            case USER_DETAILS_TABLE_ID:
                tablename = "user_details_table";
                break;
            case FILTER_SETTINGS_TABLE_ID:
                tablename = "filter_settings_table";
                break;
            case CONNECTIONS_TABLE_ID:
                tablename = "connections_table";
                break;
            case BLOCKED_USERS_TABLE_ID:
                tablename = "blocked_users_table";
                break;
            case MATCHES_TABLE_ID:
                tablename = "matches_table";
                break;
            case PENDING_REQUESTS_TABLE_ID:
                tablename = "pending_request_table";
                break;
            case COUNTRY_REQUESTS_TABLE_ID:
                tablename = "country_data_table";
                break;
            case FAVORITES_TABLE_ID:
                tablename = "favorites_table";
                break;
            case GROUP_CHAT_MESSAGES_TABLE_ID:
                tablename = "group_chat_messages_table";
                break;
            default:
                throw new IllegalArgumentException("UnKnown uri");
        }

        numberOfRowEffected = db.delete(tablename, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return numberOfRowEffected;
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {

        return null;
    }

    /**
     * Inserts one row and returns the table's DBConstant URI with the new row id appended. For
     * example, a chat row given _id 42 yields CHAT_MSG_URI with segment 42. Observers are notified
     * on that id URI, not on the incoming uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriCode = uriMatcher.match(uri);
        long rowId = -1;
        Uri rowUri = null;
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
        String tableName = null;
        switch (uriCode) {

            case LOGIN_TABLE_ID:
                tableName = "login_table";
                // The returned URI is built from this DBConstant value, not from the incoming uri.
                rowUri = LOGIN_URI;
                break;
            case CHAT_MESSAGES_TABLE_ID:
                tableName = "chat_messages_table";
                rowUri = CHAT_MSG_URI;
                break;
            case MASTER_DATA_TABLE_ID:
                tableName = "master_data_table";
                rowUri = MASTER_DATA_URI;
                break;
            case USER_DETAILS_TABLE_ID:
                tableName = "user_details_table";
                rowUri = USER_DETAILS_URI;
                break;

            case FILTER_SETTINGS_TABLE_ID:
                tableName = "filter_settings_table";
                rowUri = FILTER_SETTINGS_URI;
                break;
            case CONNECTIONS_TABLE_ID:
                tableName = "connections_table";
                rowUri = CONNECTIONS_URI;
                break;
            case BLOCKED_USERS_TABLE_ID:
                tableName = "blocked_users_table";
                rowUri = BLOCKED_USERS_URI;
                break;
            case MATCHES_TABLE_ID:
                tableName = "matches_table";
                rowUri = MATCHES_USERS_URI;
                break;
            case PENDING_REQUESTS_TABLE_ID:
                tableName = "pending_request_table";
                rowUri = PENDING_REQUESTS_URI;
                break;
            case COUNTRY_REQUESTS_TABLE_ID:
                tableName = "country_data_table";
                rowUri = COUNTRY_REQUEST_URI;
                break;
            case FAVORITES_TABLE_ID:
                tableName = "favorites_table";
                rowUri = FAVORITES_URI;
                break;
            case GROUP_CHAT_MESSAGES_TABLE_ID:
                tableName = "group_chat_messages_table";
                rowUri = GROUP_CHAT_MSG_URI;
                break;
            default:
                throw new IllegalArgumentException("UnKnown uri");
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing. The positive-id check
        // is what turns a failed insert into the IllegalArgumentException below.
        rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            rowUri = ContentUris.withAppendedId(rowUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new IllegalArgumentException("Database insertion failed.");
    }

    /**
     * Only caches the shared helper. The database file is not opened until the first read or
     * write, so returning true does not depend on the schema already existing.
     */
    @Override
    public boolean onCreate() {
        dbHelper = DBHelper.getInstance(getContext());
        return true;
    }

    /**
     * Builds a SELECT over the mapped table with no grouping or having clause and registers the
     * cursor for change notifications on uri. Later insert, update or delete calls that notify
     * this URI then make the cursor refresh. Any exception during the query is swallowed and null
     * is returned, so callers must handle a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriCode = uriMatcher.match(uri);
        switch (uriCode) {
            case LOGIN_TABLE_ID:
                queryBuilder.setTables("login_table");
                break;
            case CHAT_MESSAGES_TABLE_ID:
                queryBuilder.setTables("chat_messages_table");
                break;
            case MASTER_DATA_TABLE_ID:
                queryBuilder.setTables("master_data_table");
                break;
            case USER_DETAILS_TABLE_ID:
                queryBuilder.setTables("user_details_table");
                break;
            case FILTER_SETTINGS_TABLE_ID:
                queryBuilder.setTables("filter_settings_table");
                break;

            case CONNECTIONS_TABLE_ID:
                queryBuilder.setTables("connections_table");
                break;

            case BLOCKED_USERS_TABLE_ID:
                queryBuilder.setTables("blocked_users_table");
                break;
            case MATCHES_TABLE_ID:
                queryBuilder.setTables("matches_table");
                break;
            case PENDING_REQUESTS_TABLE_ID:
                queryBuilder.setTables("pending_request_table");
                break;
            case COUNTRY_REQUESTS_TABLE_ID:
                queryBuilder.setTables("country_data_table");
                break;
            case FAVORITES_TABLE_ID:
                queryBuilder.setTables("favorites_table");
                break;
            case GROUP_CHAT_MESSAGES_TABLE_ID:
                queryBuilder.setTables("group_chat_messages_table");
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri");

        }
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(DBHelper.getInstance(getContext()).getReadableDatabase(),
                    projection, selection, selectionArgs, null, null, sortOrder);
            // Registers notifications only on a cursor that is still open.
            if (!cursor.isClosed())
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Writes values into the rows of the mapped table that match selection; a null selection
     * applies them to every row. Returns the count SQLite reports, and notifies observers of uri
     * even when zero rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int uriCode = uriMatcher.match(uri);
        String tablename = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriCode) {

            case LOGIN_TABLE_ID:
                tablename = "login_table";
                break;
            case CHAT_MESSAGES_TABLE_ID:
                tablename = "chat_messages_table";
                break;
            case MASTER_DATA_TABLE_ID:
                tablename = "master_data_table";
                break;
            case USER_DETAILS_TABLE_ID:
                tablename = "user_details_table";
                break;
            case FILTER_SETTINGS_TABLE_ID:
                tablename = "filter_settings_table";
                break;
            case CONNECTIONS_TABLE_ID:
                tablename = "connections_table";
                break;
            case BLOCKED_USERS_TABLE_ID:
                tablename = "blocked_users_table";
                break;
            case MATCHES_TABLE_ID:
                tablename = "matches_table";
                break;
            case PENDING_REQUESTS_TABLE_ID:
                tablename = "pending_request_table";
                break;
            case COUNTRY_REQUESTS_TABLE_ID:
                tablename = "country_data_table";
                break;
            case FAVORITES_TABLE_ID:
                tablename = "favorites_table";
                break;
            case GROUP_CHAT_MESSAGES_TABLE_ID:
                tablename = "group_chat_messages_table";
                break;
            default:
                throw new IllegalArgumentException("UnKnown uri");
        }
        int numberOfRowEffected = db.update(tablename, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return numberOfRowEffected;
    }


    /**
     * Inserts every ContentValues in one transaction, so either all rows are stored or none are.
     * insertOrThrow raises on a failed row and the catch rethrows a generic SQLException.
     * endTransaction in finally then rolls back, because setTransactionSuccessful was never
     * reached. For example, with three rows where the second fails, no row remains and the caller
     * gets an exception instead of a count. On success the method returns values.length; an empty
     * array commits nothing and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tablename = null;

        SQLiteDatabase sqlDB = DBHelper.getInstance(getContext()).getWritableDatabase();
        int uriCode = uriMatcher.match(uri);
        switch (uriCode) {

            case LOGIN_TABLE_ID:
                tablename = "login_table";
                break;
            case CHAT_MESSAGES_TABLE_ID:
                tablename = "chat_messages_table";
                break;
            case MASTER_DATA_TABLE_ID:
                tablename = "master_data_table";
                break;
            case USER_DETAILS_TABLE_ID:
                tablename = "user_details_table";
                break;
            case FILTER_SETTINGS_TABLE_ID:
                tablename = "filter_settings_table";
                break;
            case CONNECTIONS_TABLE_ID:
                tablename = "connections_table";
                break;
            case BLOCKED_USERS_TABLE_ID:
                tablename = "blocked_users_table";
                break;
            case MATCHES_TABLE_ID:
                tablename = "matches_table";
                break;
            case PENDING_REQUESTS_TABLE_ID:
                tablename = "pending_request_table";
                break;
            case COUNTRY_REQUESTS_TABLE_ID:
                tablename = "country_data_table";
                break;
            case FAVORITES_TABLE_ID:
                tablename = "favorites_table";
                break;
            case GROUP_CHAT_MESSAGES_TABLE_ID:
                tablename = "group_chat_messages_table";
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri");

        }
        sqlDB.beginTransaction();
        int numInserted = 0;
        try {
            for (ContentValues cv : values) {
                long id = sqlDB.insertOrThrow(tablename, null, cv);
                // insertOrThrow already throws on failure; this check additionally rejects a
                // non-positive id inside the same transaction.
                if (id <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            sqlDB.setTransactionSuccessful();
            // Sends one notification for the whole batch rather than one per row.
            getContext().getContentResolver().notifyChange(uri, null);
            numInserted = values.length;
        } catch (Exception e) {
            throw new SQLException("Database operation failed");
        } finally {
            sqlDB.endTransaction();
        }
        return numInserted;
    }


    /**
     * Runs the given SQL unchanged, with no bind arguments, on the writable database. The caller
     * owns and must close the returned cursor, and no notification URI is set on it.
     */
    public Cursor doRawQuery(String query) {
        return dbHelper.getWritableDatabase().rawQuery(query, null);
    }

    /**
     * Executes any single SQL statement that returns no rows. No change notification is sent, so
     * open cursors on the affected tables do not refresh.
     */
    public void doDelete(String query) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL(query);
    }
}
