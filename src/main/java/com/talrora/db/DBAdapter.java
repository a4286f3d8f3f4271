/*
 * Keeps the app's local copy of server data in tables reached through the Android ContentResolver,
 * using the URIs declared in DBConstant, plus one raw SQL query through DBHelper. Save methods
 * turn value objects into ContentValues and insert them one at a time or in bulk. Many of them
 * first clear their table through DBWipe, so that a fresh server response replaces the stored copy
 * rather than adding to it. Read methods run parameterised selections, copy columns back into
 * value objects, and return null, an empty list or zero when nothing matches. Rows move between
 * the connections and favorites tables, which share one column layout, and several lookups try
 * connections first and favorites second.
 */
package com.talrora.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.talrora.activity.R;
import com.talrora.util.ILog;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.ChangePasswordRequest;
import com.talrora.vo.ChatDetails;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.CountryList;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MasterDataPropertyValues;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.MatchesDataDocs;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.UserProfileDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing DBConstant lets the content URIs be named without qualification, as LOGIN_URI is
 * below. The only state is the Context, so every call goes straight to the provider and no result
 * is cached between calls.
 */
public class DBAdapter implements DBConstant {

    /**
     * Serves four purposes: it supplies the ContentResolver for every query, the preferences read
     * through PreferenceUtil, the date-pattern string resource, and the DBHelper instance used by
     * getRecentConnections.
     */
    private Context context;

    public DBAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Replaces the stored login with the given one. A null argument still clears the old row and
     * only logs an error, so passing null works as a logout wipe.
     */
    public void saveLoginDetails(LoginResponse loginDetails) throws Exception {
        DBWipe dbWipe = new DBWipe(context);
        // Runs before the null check, so the table is emptied whether or not there is anything to
        // insert. Because of this, getLoginDetails() can expect at most the single row written
        // here.
        dbWipe.clearLogin();

        if (loginDetails != null) {
            ContentValues cv = new ContentValues();
            // userName goes into both email_id and user_id. updatePassword matches on user_id,
            // while updateLoginUserDetails and getLoginDetails(String) match on email_id, so all
            // three reach the same row.
            cv.put("email_id", loginDetails.userName);
            cv.put("password", loginDetails.password);
            cv.put("phone", loginDetails.phone);
            cv.put("user_id", loginDetails.userName);
            cv.put("search_query", loginDetails.searchQryString);
            cv.put("first_name", loginDetails.firstName);
            cv.put("last_name", loginDetails.lastName);
            cv.put("chat_id", loginDetails.userChatId);
            cv.put("pin_code", loginDetails.screenLockPin);
            cv.put("avatar_image_id", loginDetails.avatarImageId);
            // phone, search_query and pin_code are written here but never copied back by either
            // getLoginDetails method. Callers that need them cannot get them from this class.
            context.getContentResolver().insert(LOGIN_URI, cv);
            ILog.i("Login details inserted.");
        } else {
            ILog.e("Login details insertion failed.");
        }
    }

    /**
     * Reads the first row of the unfiltered login table into a LoginResponse. It fills only name,
     * chat id, password and avatar fields. It returns null when the cursor is null or the table is
     * empty.
     */
    public LoginResponse getLoginDetails() throws Exception {
        Cursor cursor = context.getContentResolver().query(DBConstant.LOGIN_URI,
                null, null, null, null);
        LoginResponse loginDetails = null;
        // getCount() > 0 is checked before moveToFirst(), and the short-circuit order means a null
        // cursor never reaches either call.
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            loginDetails = new LoginResponse();
            loginDetails.userName = cursor.getString(cursor
                    .getColumnIndex("email_id"));
            loginDetails.firstName = cursor.getString(cursor
                    .getColumnIndex("first_name"));
            loginDetails.lastName = cursor.getString(cursor
                    .getColumnIndex("last_name"));
            loginDetails.userChatId = cursor.getString(cursor
                    .getColumnIndex("chat_id"));
            loginDetails.password = cursor.getString(cursor
                    .getColumnIndex("password"));
            loginDetails.avatarImageId = cursor.getString(cursor
                    .getColumnIndex("avatar_image_id"));
        }
        // The close happens on every path where a cursor exists, including the empty one, because
        // it sits outside the row check.
        if (cursor != null) {
            cursor.close();
        }
        return loginDetails;
    }

    /**
     * Same mapping as getLoginDetails(), but limited to the row whose email_id equals the given
     * username. A username that was never saved gives null rather than an empty object.
     */
    public LoginResponse getLoginDetails(String username) throws Exception {
        String where = "email_id = ?";
        String[] args = {username};
        Cursor cursor = context.getContentResolver().query(DBConstant.LOGIN_URI,
                null, where, args, null);
        LoginResponse loginDetails = null;

        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            loginDetails = new LoginResponse();
            loginDetails.userName = cursor.getString(cursor
                    .getColumnIndex("email_id"));
            loginDetails.firstName = cursor.getString(cursor
                    .getColumnIndex("first_name"));
            loginDetails.lastName = cursor.getString(cursor
                    .getColumnIndex("last_name"));
            loginDetails.userChatId = cursor.getString(cursor
                    .getColumnIndex("chat_id"));
            loginDetails.password = cursor.getString(cursor
                    .getColumnIndex("password"));
            loginDetails.avatarImageId = cursor.getString(cursor
                    .getColumnIndex("avatar_image_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return loginDetails;
    }

    /**
     * Flattens all 18 property lists of the response into one list and writes them with a single
     * bulk insert. Each row keeps its own propertyTypeId, so getTypeMasterData,
     * getMasterDataTypeValue and getDefaultAvatar can later filter by type. A null response or
     * null properties object leaves the table empty after the wipe. Any of the 18 lists being null
     * makes addAll throw NullPointerException.
     */
    public void saveMasterData(MasterDataResponse masterData) throws Exception {
        DBWipe dbWipe = new DBWipe(context);
        // The wipe comes first, so the master-data table is always replaced, never merged. Old
        // values for a type disappear even when the new response no longer lists that type.
        dbWipe.clearMasterData();

        if (masterData != null) {

            if (masterData.properties != null) {

                // Order of the addAll calls fixes only the insertion order of rows. Lookups select
                // by type and value id, so reordering these lines does not change what they
                // return.
                List<MasterDataPropertyValues> propertyList = new ArrayList<MasterDataPropertyValues>();
                propertyList.addAll(masterData.properties.concerns);
                propertyList.addAll(masterData.properties.reportReason);
                propertyList.addAll(masterData.properties.avatarImg);
                propertyList.addAll(masterData.properties.connectionStatus);
                propertyList.addAll(masterData.properties.children);
                propertyList.addAll(masterData.properties.sideEffects);
                propertyList.addAll(masterData.properties.cancer);
                propertyList.addAll(masterData.properties.personType);
                propertyList.addAll(masterData.properties.relationshipStatus);
                propertyList.addAll(masterData.properties.sexualOrientation);
                propertyList.addAll(masterData.properties.mood);
                propertyList.addAll(masterData.properties.caregiverType);
                propertyList.addAll(masterData.properties.gender);
                propertyList.addAll(masterData.properties.treatmentType);
                propertyList.addAll(masterData.properties.cancerStage);
                propertyList.addAll(masterData.properties.parentalStatus);
                propertyList.addAll(masterData.properties.raceEthnicity);
                propertyList.addAll(masterData.properties.treatmentStage);

                int i = 0;

                // i counts the slots actually filled. It advances only when a property is
                // non-null, while the array is sized to the whole combined list.
                ContentValues[] contentValues = new ContentValues[propertyList.size()];
                for (MasterDataPropertyValues property : propertyList) {

                    if (property != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("master_data_type_id", property.propertyTypeId);
                        cv.put("master_data_type_value_id", property.id);
                        cv.put("master_data_type_value", property.value);
                        cv.put("master_data_is_default", property.isDefault);
                        cv.put("master_data_is_other_desc", property.isOtherDesc);
                        contentValues[i++] = cv;
                    }
                }
                // One bulkInsert call hands the whole array to the provider, instead of one insert
                // per property value.
                context.getContentResolver().bulkInsert(MASTER_DATA_URI,
                        contentValues);
                ILog.i("Master date details inserted.");
            } else {
                ILog.e("MasterData insertion failed.");
            }
        } else {
            ILog.e("MasterData insertion failed.");
        }
    }

    /**
     * Returns the provider's cursor over every master-data row, unfiltered and unsorted. The
     * caller owns the cursor and must close it.
     */
    public Cursor getMasterData() throws Exception {
        return context.getContentResolver().query(
                DBConstant.MASTER_DATA_URI, null, null, null, null);
    }

    /**
     * Looks up the display text for one value of one property type. It matches both
     * master_data_type_id and master_data_type_value_id, takes the first matching row, and returns
     * null when there is no match or no cursor. For example, typeId "5" with id "12" returns the
     * master_data_type_value of the row stored with those two ids by saveMasterData.
     */
    public String getMasterDataTypeValue(String typeId, String id)
            throws Exception {
        String value = null;
        String where = "master_data_type_id = ? AND master_data_type_value_id = ?";
        String[] args = {typeId, id};
        Cursor cursor = context
                .getContentResolver()
                .query(DBConstant.MASTER_DATA_URI, null, where, args, null);

        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(cursor
                    .getColumnIndex("master_data_type_value"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Collects every stored value of one property type as Properties objects, filling only id,
     * value and propertyTypeId. The default and other-description flags are not read back. When
     * nothing matches it returns an empty list, never null, so callers can iterate without a
     * check.
     */
    public ArrayList<UserProfileDetails.Properties> getTypeMasterData(String typeId) {
        String where = "master_data_type_id = ?";
        String[] args = {typeId};
        Cursor cursor = context
                .getContentResolver()
                .query(DBConstant.MASTER_DATA_URI, null, where, args, null);
        ArrayList<UserProfileDetails.Properties> properties = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor starts before the first row, so moveToNext() alone visits every row,
            // starting with the first.
            while (cursor.moveToNext()) {
                UserProfileDetails.Properties property = new UserProfileDetails.Properties();
                property.id = cursor.getString(cursor
                        .getColumnIndex("master_data_type_value_id"));
                property.value = cursor.getString(cursor
                        .getColumnIndex("master_data_type_value"));
                property.propertyTypeId = cursor.getString(cursor
                        .getColumnIndex("master_data_type_id"));
                properties.add(property);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return properties;
    }


    /**
     * Returns all stored countries in whatever order the provider yields, with only code and name
     * filled. It gives an empty list when saveCountryList has not run or stored nothing.
     */
    public ArrayList<CountryList> getCountry() {
        Cursor cursor = context
                .getContentResolver()
                .query(DBConstant.COUNTRY_REQUEST_URI, null, null, null, null);

        ArrayList<CountryList> country = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CountryList oCountryList = new CountryList();
                oCountryList.countryCode = cursor.getString(cursor
                        .getColumnIndex("country_code"));
                oCountryList.countryName = cursor.getString(cursor
                        .getColumnIndex("country_name"));
                country.add(oCountryList);

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return country;
    }

    /**
     * Finds the single master-data row flagged as default within one type and maps it like
     * getTypeMasterData does. Only the first match is used. It returns null when no row of that
     * type carries the "Y" flag.
     */
    public UserProfileDetails.Properties getDefaultAvatar() throws Exception {
        String where = "master_data_type_id = ? AND master_data_is_default = ?";
        // Default entry of the avatar property type
        String[] args = {"13", "Y"};
        Cursor cursor = context
                .getContentResolver()
                .query(DBConstant.MASTER_DATA_URI, null, where, args, null);

        UserProfileDetails.Properties property = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            property = new UserProfileDetails.Properties();
            property.id = cursor.getString(cursor
                    .getColumnIndex("master_data_type_value_id"));
            property.value = cursor.getString(cursor
                    .getColumnIndex("master_data_type_value"));
            property.propertyTypeId = cursor.getString(cursor
                    .getColumnIndex("master_data_type_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return property;
    }

    /**
     * Inserts one user-details row built from the profile. Nothing is cleared and no existing row
     * is looked up first, so changing an already stored user goes through updateUserDetails. The
     * use-my-location column comes from preferences, not from the profile object.
     */
    public void saveUserDetails(UserProfileDetails profileDetails)
            throws Exception {

        if (profileDetails != null) {
            ContentValues cv = new ContentValues();
            cv.put("user_details_username", profileDetails.userName);
            cv.put("user_details_about_me", profileDetails.aboutMe);
            cv.put("user_details_avatar_id", profileDetails.avatarImageId);
            cv.put("user_details_online_status",
                    profileDetails.connectionStatusId);
            cv.put("user_details_birthday", profileDetails.dateOfBirth);
            cv.put("user_details_screen_name", profileDetails.displayName);
            cv.put("user_details_first_name", profileDetails.firstName);
            cv.put("user_details_last_name", profileDetails.lastName);
            cv.put("user_details_pin", profileDetails.screenLockPin);
            cv.put("user_details_is_ip_news", profileDetails.talroraNewsUpdate);
            cv.put("user_details_is_stupid_news", profileDetails.stupidCancerNews);
            // The value comes from PreferenceUtil at save time, so it reflects the device setting.
            // The profile passed in has no say over this column.
            cv.put("user_details_use_my_location",
                    PreferenceUtil.getUseMyLocation(context));
            cv.put("user_details_address", profileDetails.place);
            cv.put("user_details_country", profileDetails.country);
            cv.put("user_details_city", profileDetails.city);
            cv.put("user_details_location_flag", profileDetails.locationFlag);
            cv.put("user_details_zipcode", profileDetails.zipCode);
            cv.put("user_details_last_seen_date", profileDetails.lastSeenDate);

            // location is split on commas. For "12.5,77.3", latitude becomes "12.5" and longitude
            // "77.3". Any parts after the second comma are ignored, and a value without a comma
            // leaves both columns unset.
            if (profileDetails.location != null && profileDetails.location.contains(",")) {
                String[] latLong = profileDetails.location.split(",");
                cv.put("user_details_latitude", latLong[0]);
                cv.put("user_details_longitude", latLong[1]);
            }

            // The properties list is stored as a Java-serialised blob, and getUserDetails reads it
            // back with ObjectInputStream. The list and its elements must stay Serializable, with
            // compatible class definitions, or writeObject fails with an IOException that is only
            // logged. An empty or null list leaves the column unset.
            if (profileDetails.properties != null
                    && profileDetails.properties.size() > 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream out = new ObjectOutputStream(baos);
                    out.writeObject(profileDetails.properties);
                } catch (IOException e) {
                    e.printStackTrace();
                    ILog.e("DB", "DB write of propertylist object failed!!");
                }

                cv.put("user_details_property_list", baos.toByteArray());
            }

            context.getContentResolver().insert(DBConstant.USER_DETAILS_URI,
                    cv);
            ILog.i("DB", "User details inserted.");
        } else {
            ILog.i("DB", "User details insertion failed.");
        }
    }

    /**
     * Appends one row per match to the matches table. There is no wipe, so earlier rows stay. Each
     * element needs a non-null, non-empty firstName: null throws NullPointerException and ""
     * throws StringIndexOutOfBoundsException at the capitalisation step. A null list inserts
     * nothing.
     */
    public void saveMatchesUserDetails(
            ArrayList<MatchesDataDocs> matchesUserDetails) throws Exception {

        if (matchesUserDetails != null) {

            // The array is sized exactly to the list, and the loop fills every slot with no skips.
            // This differs from saveMasterData, which can leave slots unfilled.
            ContentValues[] contentValues = new ContentValues[matchesUserDetails
                    .size()];
            int i = 0;

            for (int pos = 0; pos < matchesUserDetails.size(); pos++) {
                ILog.i("Matches distance" + matchesUserDetails.get(pos).firstName, matchesUserDetails.get(pos).dist);
                ContentValues cv = new ContentValues();
                cv.put("matches_user_address", matchesUserDetails.get(pos).address);
                cv.put("matches_user_age", matchesUserDetails.get(pos).age);
                cv.put("matches_user_avatar_image_id",
                        matchesUserDetails.get(pos).avatarImageId);
                cv.put("matches_user_cancer_stage",
                        matchesUserDetails.get(pos).cancerStage);
                cv.put("matches_user_distance", matchesUserDetails.get(pos).dist);
                cv.put("matches_user_email", matchesUserDetails.get(pos).email);
                // Upper-cases only the first character and leaves the rest as given. "maria"
                // becomes "Maria", "mARIA" becomes "MARIA", and a one-letter name like "a" becomes
                // "A" because substring(1) is empty.
                String firstName = (matchesUserDetails.get(pos).firstName.substring(0, 1).toUpperCase() + matchesUserDetails.get(pos).firstName.substring(1));
                cv.put("matches_user_firstname", firstName);
                cv.put("matches_user_gender", matchesUserDetails.get(pos).gender);
                cv.put("matches_user_heartcount", matchesUserDetails.get(pos).noHeart);
                cv.put("matches_user_iam", matchesUserDetails.get(pos).patientType);
                cv.put("matches_user_city", matchesUserDetails.get(pos).city);
                cv.put("matches_user_country", matchesUserDetails.get(pos).country);
                ILog.i("Bookmark db", matchesUserDetails.get(pos).bookmarkedUsers);
                String bookMarks = matchesUserDetails.get(pos).bookmarkedUsers;
                // The logged-in username is read from preferences inside the loop, once per match.
                // It is the value the bookmark test compares against.
                String username =  PreferenceUtil.getUsername(context);
                ILog.i("Bookmarks matches", bookMarks);
                ILog.i("Bookmarks username", username);
                ILog.i("Bookmark db", PreferenceUtil.getUsername(context));
                String bookMark;
                // The flag is stored in lower case, "y" or "n". It is "y" only when
                // bookmarkedUsers is non-null and Util.containsIgnoreCase reports the logged-in
                // username inside it. A null bookmark string always gives "n".
                if (bookMarks != null) {
                    if (Util.containsIgnoreCase(bookMarks, username)) {
                        bookMark = "y";
                    } else {
                        bookMark = "n";
                    }
                } else {
                    bookMark = "n";
                }

                cv.put("matches_user_bookmarked", bookMark);


                cv.put("matches_is_location_on",
                        matchesUserDetails.get(pos).place);
                cv.put("matches_user_other_cancer_stage",
                        matchesUserDetails.get(pos).patientTypeOther);

                cv.put("matches_user_join_date", matchesUserDetails.get(pos).createDate);
                cv.put("matches_user_lastname", matchesUserDetails.get(pos).lastName);
                // A missing score is replaced by "0" on the caller's own MatchesDataDocs object,
                // not on a copy. The list passed in is changed as a side effect, and later readers
                // of that object see "0" instead of null.
                if (matchesUserDetails.get(pos).sumTerm == null) {
                    matchesUserDetails.get(pos).sumTerm = "0";
                }
                cv.put("matches_percentage", matchesUserDetails.get(pos).sumTerm);
                cv.put("matches_user_primarycancer",
                        matchesUserDetails.get(pos).cancer);
                cv.put("matches_user_id", matchesUserDetails.get(pos).userId);
                cv.put("matches_user_status",
                        matchesUserDetails.get(pos).connectionStatusName);
                contentValues[i++] = cv;
            }
            // When the list is empty this is a bulkInsert with a zero-length array.
            context.getContentResolver().bulkInsert(
                    DBConstant.MATCHES_USERS_URI, contentValues);
            ILog.i("DB", "Matches data inserted.");
        }
    }

    /**
     * Rewrites the stored row whose user_details_username equals profileDetails.userName. It uses
     * the same column mapping as saveUserDetails, except that last-seen date is not written, so
     * the stored date survives. If no row has that username, update changes nothing and no row is
     * created.
     */
    public void updateUserDetails(UserProfileDetails profileDetails)
            throws Exception {

        if (profileDetails != null) {
            ContentValues cv = new ContentValues();
            cv.put("user_details_username", profileDetails.userName);
            cv.put("user_details_about_me", profileDetails.aboutMe);
            cv.put("user_details_avatar_id", profileDetails.avatarImageId);
            cv.put("user_details_online_status", profileDetails.connectionStatusId);
            cv.put("user_details_birthday", profileDetails.dateOfBirth);
            cv.put("user_details_screen_name", profileDetails.displayName);
            cv.put("user_details_first_name", profileDetails.firstName);
            cv.put("user_details_last_name", profileDetails.lastName);
            cv.put("user_details_pin", profileDetails.screenLockPin);
            cv.put("user_details_is_ip_news", profileDetails.talroraNewsUpdate);
            cv.put("user_details_is_stupid_news", profileDetails.stupidCancerNews);
            cv.put("user_details_use_my_location",
                    PreferenceUtil.getUseMyLocation(context));
            cv.put("user_details_address", profileDetails.place);
            cv.put("user_details_country", profileDetails.country);
            cv.put("user_details_city", profileDetails.city);
            cv.put("user_details_location_flag", profileDetails.locationFlag);
            cv.put("user_details_zipcode", profileDetails.zipCode);


            if (profileDetails.location != null && profileDetails.location.contains(",")) {
                String[] latLong = profileDetails.location.split(",");
                cv.put("user_details_latitude", latLong[0]);
                cv.put("user_details_longitude", latLong[1]);
            }

            // Serialised the same way as in saveUserDetails. A null or empty list leaves the
            // previously stored blob untouched, rather than clearing it.
            if (profileDetails.properties != null
                    && profileDetails.properties.size() > 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream out = new ObjectOutputStream(baos);
                    out.writeObject(profileDetails.properties);
                } catch (IOException e) {
                    e.printStackTrace();
                    ILog.e("DB", "DB write of propertylist object failed!!");
                }

                cv.put("user_details_property_list", baos.toByteArray());
            }

            String where = "user_details_username = ?";
            String[] args = {profileDetails.userName};
            // The username is both the selection argument and a value in cv. Changing userName in
            // the profile therefore cannot rename a row; it only fails to match.
            context.getContentResolver().update(DBConstant.USER_DETAILS_URI, cv, where, args);
            ILog.i("DB", "User details inserted.");
        } else {
            ILog.i("DB", "User details insertion failed.");
        }
    }

    /**
     * Rebuilds a UserProfileDetails from the row for one username, or returns null when no row
     * exists. Latitude and longitude are joined back into a single "lat,long" string, mirroring
     * the split done when saving. The serialised properties blob is restored when present.
     */
    public UserProfileDetails getUserDetails(String username) throws Exception {
        UserProfileDetails userProfileDetails = null;
        String where = "user_details_username = ?";
        String[] args = {username};
        Cursor cursor = context.getContentResolver().query(
                DBConstant.USER_DETAILS_URI, null, where, args, null);

        if ((cursor != null) && (cursor.getCount() > 0)
                && cursor.moveToFirst()) {
            userProfileDetails = new UserProfileDetails();
            // Set to an empty list before the blob is read. If the blob is missing or cannot be
            // deserialised, callers still get a non-null, empty properties list.
            userProfileDetails.properties = new ArrayList<>();
            userProfileDetails.userName = cursor.getString(cursor
                    .getColumnIndex("user_details_username"));
            userProfileDetails.aboutMe = cursor.getString(cursor
                    .getColumnIndex("user_details_about_me"));
            userProfileDetails.avatarImageId = cursor.getString(cursor
                    .getColumnIndex("user_details_avatar_id"));
            userProfileDetails.connectionStatusId = cursor.getString(cursor
                    .getColumnIndex("user_details_online_status"));
            userProfileDetails.dateOfBirth = cursor.getString(cursor
                    .getColumnIndex("user_details_birthday"));
            userProfileDetails.displayName = cursor.getString(cursor
                    .getColumnIndex("user_details_screen_name"));
            userProfileDetails.firstName = cursor.getString(cursor
                    .getColumnIndex("user_details_first_name"));
            userProfileDetails.talroraNewsUpdate = cursor
                    .getString(cursor
                            .getColumnIndex("user_details_is_ip_news"));
            userProfileDetails.lastName = cursor.getString(cursor
                    .getColumnIndex("user_details_last_name"));
            userProfileDetails.place = cursor.getString(cursor
                    .getColumnIndex("user_details_address"));
            userProfileDetails.country = cursor.getString(cursor
                    .getColumnIndex("user_details_country"));
            userProfileDetails.city = cursor.getString(cursor
                    .getColumnIndex("user_details_city"));
            userProfileDetails.zipCode = cursor.getString(cursor
                    .getColumnIndex("user_details_zipcode"));
            userProfileDetails.locationFlag = cursor
                    .getString(cursor
                            .getColumnIndex("user_details_location_flag"));
            // String concatenation turns missing coordinates into the text "null", so a row saved
            // without a location comes back as "null,null" rather than null. A saved "12.5,77.3"
            // comes back unchanged.
            userProfileDetails.location = cursor.getString(cursor
                    .getColumnIndex("user_details_latitude"))
                    + ","
                    + cursor.getString(cursor
                    .getColumnIndex("user_details_longitude"));
            userProfileDetails.screenLockPin = cursor.getString(cursor
                    .getColumnIndex("user_details_pin"));
            userProfileDetails.stupidCancerNews = cursor.getString(cursor
                    .getColumnIndex("user_details_is_stupid_news"));
            userProfileDetails.lastSeenDate = cursor.getString(cursor
                    .getColumnIndex("user_details_last_seen_date"));
            {
                // getBlob gives null when the column was never set. In that case the empty list
                // from above is kept.
                byte arr[] = cursor.getBlob(cursor
                        .getColumnIndex("user_details_property_list"));
                if (arr != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            arr);
                    try {
                        ObjectInputStream in = new ObjectInputStream(bais);
                        // The cast is unchecked, so a blob holding some other serialised type is
                        // not rejected here. It surfaces only when elements are used.
                        userProfileDetails.properties = (ArrayList<UserProfileDetails.Properties>) in
                                .readObject();
                    } catch (Exception e) {
                        // Every exception from reading the blob is logged at debug level and
                        // swallowed, including class-version mismatches. The method still returns
                        // the profile, with an empty properties list.
                        ILog.d("Serialize", "Exception O/p After : " + e.getMessage());
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return userProfileDetails;
    }

    /**
     * Changes only first name, last name and avatar on the login row whose email_id equals
     * userName. Password, chat id and the other columns keep their stored values. A username with
     * no row changes nothing.
     */
    public void updateLoginUserDetails(String firstName, String lastName,
                                       String avatarImgId, String userName) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("first_name", firstName);
        cv.put("last_name", lastName);
        cv.put("avatar_image_id", avatarImgId);

        String where = "email_id = ?";
        String[] args = {userName};

        context.getContentResolver().update(DBConstant.LOGIN_URI, cv, where, args);
        ILog.i("DB", "Login inserted.");

    }

    /**
     * Writes newPassword to the login row whose user_id equals the request's userName.
     * saveLoginDetails stores userName in user_id as well as email_id, so this reaches the same
     * row the other login methods use. A null request only logs.
     */
    public void updatePassword(ChangePasswordRequest changePasswordRequest)
            throws Exception {
        if (changePasswordRequest != null) {
            ContentValues cv = new ContentValues();
            cv.put("password", changePasswordRequest.newPassword);

            String where = "user_id = ?";
            String[] args = {changePasswordRequest.userName};

            context.getContentResolver().update(DBConstant.LOGIN_URI, cv,
                    where, args);
            ILog.i("DB", "Password updated in Login table.");
        } else {
            ILog.i("DB", "Password updation in Login table failed.");
        }

    }

    /**
     * Maps the first row of the filter-settings table back into a request object. It returns null
     * when the cursor is null or the table is empty, which is the case before saveFilterSettings
     * has stored anything.
     */
    public FilterSettingsRequest getFilterSettings() throws Exception {
        Cursor cursor = context.getContentResolver().query(
                DBConstant.FILTER_SETTINGS_URI, null, null, null, null);

        FilterSettingsRequest filterSettingsRequest = null;
        if ((cursor != null) && (cursor.getCount() > 0)
                && cursor.moveToFirst()) {
            filterSettingsRequest = new FilterSettingsRequest();
            filterSettingsRequest.distance = cursor.getString(cursor
                    .getColumnIndex("filter_settings_near_distance"));
            filterSettingsRequest.myConcerns = cursor.getString(cursor
                    .getColumnIndex("filter_settings_concerns"));
            filterSettingsRequest.filterByAge = cursor.getString(cursor
                    .getColumnIndex("filter_settings_by_age"));
            filterSettingsRequest.mySideEffects = cursor.getString(cursor
                    .getColumnIndex("filter_settings_side_effects"));
            filterSettingsRequest.upperAgeLimit = cursor.getString(cursor
                    .getColumnIndex("filter_settings_age_upper_limit"));
            filterSettingsRequest.caregivers = cursor.getString(cursor
                    .getColumnIndex("filter_settings_caregivers_cosurvivors"));
            filterSettingsRequest.filterByLocation = cursor.getString(cursor
                    .getColumnIndex("filter_settings_by_distance"));
            filterSettingsRequest.lowerAgeLimit = cursor.getString(cursor
                    .getColumnIndex("filter_settings_age_lower_limit"));
            filterSettingsRequest.myCancerStage = cursor.getString(cursor
                    .getColumnIndex("filter_settings_cancer_stage"));
            filterSettingsRequest.myCancerType = cursor.getString(cursor
                    .getColumnIndex("filter_settings_cancer_type"));
            filterSettingsRequest.myGender = cursor.getString(cursor
                    .getColumnIndex("filter_settings_gender"));
            filterSettingsRequest.myParentalStatus = cursor.getString(cursor
                    .getColumnIndex("filter_settings_parental_status"));
            filterSettingsRequest.myRace = cursor.getString(cursor
                    .getColumnIndex("filter_settings_race"));
            filterSettingsRequest.myRelationshipStatus = cursor.getString(cursor
                    .getColumnIndex("filter_settings_relationship_status"));
            filterSettingsRequest.mySexualOrientation = cursor.getString(cursor
                    .getColumnIndex("filter_settings_sexual_orientation"));
            filterSettingsRequest.myTreatmentStage = cursor.getString(cursor
                        .getColumnIndex("filter_settings_treatment_stage"));
            filterSettingsRequest.myTreatmentType = cursor.getString(cursor
                    .getColumnIndex("filter_settings_treatment_type"));
            filterSettingsRequest.patients = cursor.getString(cursor
                    .getColumnIndex("filter_settings_patients_survivors"));
            filterSettingsRequest.searchQryString = cursor.getString(cursor
                    .getColumnIndex("filter_search_query"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return filterSettingsRequest;
    }

    /**
     * Keeps the filter-settings table at one row by deleting every row and then inserting the new
     * one. Unlike the DBWipe-based savers, the delete sits inside the null check. A null argument
     * therefore leaves the previous settings in place.
     */
    public void saveFilterSettings(
            FilterSettingsRequest filterSettingsRequest) throws Exception {
        if (filterSettingsRequest != null) {
            // Null selection and arguments delete all rows. That is what lets getFilterSettings
            // read the first row without a filter.
            context.getContentResolver().delete(FILTER_SETTINGS_URI, null, null);
            ContentValues cv = new ContentValues();

            cv.put("filter_settings_age_lower_limit",
                    filterSettingsRequest.lowerAgeLimit);
            cv.put("filter_settings_age_upper_limit",
                    filterSettingsRequest.upperAgeLimit);
            cv.put("filter_settings_by_age", filterSettingsRequest.filterByAge);
            cv.put("filter_settings_by_distance",
                    filterSettingsRequest.filterByLocation);
            cv.put("filter_settings_cancer_stage",
                    filterSettingsRequest.myCancerStage);
            cv.put("filter_settings_cancer_type",
                    filterSettingsRequest.myCancerType);
            cv.put("filter_settings_caregivers_cosurvivors",
                    filterSettingsRequest.caregivers);
            cv.put("filter_settings_concerns", filterSettingsRequest.myConcerns);
            cv.put("filter_settings_gender", filterSettingsRequest.myGender);
            cv.put("filter_settings_near_distance",
                    filterSettingsRequest.distance);
            cv.put("filter_settings_parental_status",
                    filterSettingsRequest.myParentalStatus);
            cv.put("filter_settings_patients_survivors",
                    filterSettingsRequest.patients);
            cv.put("filter_settings_race", filterSettingsRequest.myRace);
            cv.put("filter_settings_relationship_status",
                    filterSettingsRequest.myRelationshipStatus);
            cv.put("filter_settings_sexual_orientation",
                    filterSettingsRequest.mySexualOrientation);
            cv.put("filter_settings_side_effects",
                    filterSettingsRequest.mySideEffects);
            cv.put("filter_settings_treatment_stage",
                    filterSettingsRequest.myTreatmentStage);
            cv.put("filter_settings_treatment_type",
                    filterSettingsRequest.myTreatmentType);
            cv.put("filter_search_query", filterSettingsRequest.searchQryString);


            context.getContentResolver().insert(DBConstant.FILTER_SETTINGS_URI,cv);
            ILog.i("DB", "Filter settings details inserted.");
        } else {
            ILog.i("DB", "Filter settings details insertion failed.");
        }
    }

    /**
     * Stores one page of connections. Only a page with startIndex 0 clears the table, so later
     * pages append. For example, a first call with startIndex 0 and 20 entries replaces
     * everything, and a second call with startIndex 20 adds the next 20. A null list still clears
     * on the first page.
     */
    public void saveConnectionsList(ConnectionResponse connections)
            throws Exception {

        if (connections != null) {

            if (connections.startIndex == 0) {
                DBWipe dbWipe = new DBWipe(context);
                dbWipe.clearConnectionList();
            }

            if (connections.connectionList != null
                    && connections.connectionList.size() > 0) {

                ContentValues[] contentValues = new ContentValues[connections.connectionList
                        .size()];
                int i = 0;

                for (ConnectionResponse.ConnectionDetails details : connections.connectionList) {
                    ContentValues cv = new ContentValues();
                    cv.put("connections_email", details.email);
                    cv.put("connections_avatar_id", details.avatarImageId);
                    cv.put("connections_blocked_status", details.blockedStatus);
                    cv.put("connections_chat_id", details.userChatId);
                    cv.put("connections_heart_count", details.heartCount);
                    cv.put("connections_reported_status", details.reportStatus);
                    cv.put("connections_first_name", details.firstName);
                    cv.put("connections_last_name", details.lastName);
                    // Every row written here is tagged "3". getConnectionDetails uses this value
                    // to choose the connections table, and getUserType returns it.
                    cv.put("connections_type", "3");
                    cv.put("messageStarted", details.messageStarted);
                    // The created date is passed to Util.getTimeInMillis with the pattern held in
                    // the date_yyyy_mm_dd_t_hh_mm_ss string resource. Whatever string it returns
                    // is stored, and getRecentConnections later sorts on that column.
                    String date = Util.getTimeInMillis(details.connectionCreatedDate, context.getString(R.string.date_yyyy_mm_dd_t_hh_mm_ss));
                    cv.put("connections_connected_date", date);

                    // The first name is capitalised the same way as in saveMatchesUserDetails
                    // before Util.getDisplayName combines it with the last name. firstName must be
                    // non-null and non-empty.
                    String displayName = Util.getDisplayName(details.firstName.substring(0, 1).toUpperCase() + details.firstName.substring(1), details.lastName);
                    cv.put("connections_display_name", displayName);
                    cv.put("connections_user_status", details.connectionStatusName);
                    contentValues[i++] = cv;
                }
                context.getContentResolver().bulkInsert(DBConstant.CONNECTIONS_URI, contentValues);
                ILog.i("DB", "Connection list inserted.");
            }
        } else {
            ILog.i("DB", "Connection list insertion failed.");
        }
    }

    /**
     * Replaces the favorites table with the given list. The rows have the same columns as
     * connections but are tagged "2". Unlike saveConnectionsList, the wipe runs on every non-null
     * call, with no paging, so each call must carry the full favorites list.
     */
    public void saveFavoritesList(FavoritesResponse favorites)
            throws Exception {

        if (favorites != null) {

            DBWipe dbWipe = new DBWipe(context);
            dbWipe.clearFavList();

            if (favorites.connectionList != null
                    && favorites.connectionList.size() > 0) {

                ContentValues[] contentValues = new ContentValues[favorites.connectionList
                        .size()];
                int i = 0;

                for (FavoritesResponse.ConnectionDetails details : favorites.connectionList) {
                    ContentValues cv = new ContentValues();
                    cv.put("connections_email", details.email);
                    cv.put("connections_avatar_id", details.avatarImageId);
                    cv.put("connections_blocked_status", details.blockedStatus);
                    cv.put("connections_chat_id", details.userChatId);
                    cv.put("connections_heart_count", details.heartCount);
                    cv.put("connections_reported_status", details.reportStatus);
                    cv.put("connections_first_name", details.firstName);
                    cv.put("connections_last_name", details.lastName);
                    // "2" is the tag for rows in the favorites table. addHeartLocal writes the
                    // same value when it moves a connection here, and getUserType returns it.
                    cv.put("connections_type", "2");
                    cv.put("messageStarted", details.messageStarted);
                    String date = Util.getTimeInMillis(details.connectionCreatedDate, context.getString(R.string.date_yyyy_mm_dd_t_hh_mm_ss));
                    cv.put("connections_connected_date", date);

                    String displayName = Util.getDisplayName(details.firstName.substring(0, 1).toUpperCase() + details.firstName.substring(1), details.lastName);
                    cv.put("connections_display_name", displayName);
                    cv.put("connections_user_status", details.connectionStatusName);
                    contentValues[i++] = cv;
                }
                context.getContentResolver().bulkInsert(DBConstant.FAVORITES_URI, contentValues);
                ILog.i("DB", "Favorites list inserted.");
            }
        } else {
            ILog.i("DB", "Connection list insertion failed.");
        }
    }

    /**
     * Appends one message row to the chat table. Nothing is deduplicated, so saving the same
     * message twice stores it twice. A null argument only logs.
     */
    public void saveChatDetails(ChatDetails chatDetails) throws Exception {
        if (chatDetails != null) {
            ContentValues cv = new ContentValues();
            cv.put("chat_user_chat_id", chatDetails.chatUserId);
            cv.put("chat_from_user_id", chatDetails.fromUserId);
            cv.put("to_user_id", chatDetails.toUserId);
            cv.put("chat_message", chatDetails.message);
            cv.put("chat_date", chatDetails.date);
            cv.put("chat_time", chatDetails.time);
            // The time is stored as a Long. getUnReadMessages sorts on this column, newest first.
            cv.put("chat_time_in_millis", Long.valueOf(chatDetails.timeInMillis));
            cv.put("chat_status", chatDetails.readStatus);
            context.getContentResolver().insert(DBConstant.CHAT_MSG_URI, cv);
            ILog.i("Chat details inserted.");
        } else {
            ILog.e("Chat details insertion failed.");
        }
    }

    /**
     * Same mapping as saveChatDetails, but into the separate group-chat table, whose columns carry
     * the group_ prefix. Counts and status updates for group messages use only that table.
     */
    public void saveGroupChatDetails(ChatDetails chatDetails) throws Exception {
        if (chatDetails != null) {
            ContentValues cv = new ContentValues();
            cv.put("group_chat_user_chat_id", chatDetails.chatUserId);
            cv.put("group_chat_from_user_id", chatDetails.fromUserId);
            cv.put("group_to_user_id", chatDetails.toUserId);
            cv.put("group_chat_message", chatDetails.message);
            cv.put("group_chat_date", chatDetails.date);
            cv.put("group_chat_time", chatDetails.time);
            cv.put("group_chat_time_in_millis", Long.valueOf(chatDetails.timeInMillis));
            cv.put("group_chat_status", chatDetails.readStatus);
            context.getContentResolver().insert(DBConstant.GROUP_CHAT_MSG_URI, cv);
            ILog.i("Group Chat details inserted.");
        } else {
            ILog.e("Group Chat details insertion failed.");
        }
    }

    /**
     * Replaces the blocked-users table. The wipe runs before the null check, so null clears the
     * list. Each user's userName goes into blocked_users_user_id, the column that getBlockedStatus
     * and deleteBlockedUser match on.
     */
    public void saveBlockedUsersList(BlockedUsersResponse blockedUsersResponse)
            throws Exception {
        DBWipe dbWipe = new DBWipe(context);
        dbWipe.clearBlockedUsers();

        if (blockedUsersResponse != null) {
            if (blockedUsersResponse.blockedUsers != null
                    && blockedUsersResponse.blockedUsers.size() > 0) {
                ContentValues[] contentValues = new ContentValues[blockedUsersResponse.blockedUsers
                        .size()];
                int i = 0;
                for (BlockedUsersResponse.BlockedUser blockedUser : blockedUsersResponse.blockedUsers) {
                    ContentValues cv = new ContentValues();
                    cv.put("blocked_users_user_id", blockedUser.userName);
                    ILog.i("DB", "Blocked Users added "+blockedUser.userName);
                    cv.put("blocked_users_first_name", blockedUser.firstName);
                    cv.put("blocked_users_last_name", blockedUser.lastName);
                    cv.put("blocked_users_heart_count", blockedUser.heartCount);
                    cv.put("blocked_users_report_abuse_status",
                            blockedUser.reportStatus);
                    cv.put("blocked_users_avatar_id", blockedUser.avatarImageId);
                    contentValues[i++] = cv;
                }
                context.getContentResolver().bulkInsert(DBConstant.BLOCKED_USERS_URI, contentValues);
                ILog.i("DB", "Blocked Users list inserted.");
            }

        } else {
            ILog.i("DB", "Blocked users list insertion failed.");
        }
    }

    /**
     * Answers whether the given userName is in the blocked table. A null name returns false
     * without querying. The result is true only when exactly one row matches: zero rows, or two
     * duplicate rows, both give false.
     */
    public boolean getBlockedStatus(String userName) throws Exception {
        boolean isblocked = false;
        if (userName != null) {
            String where = "blocked_users_user_id = ?";
            String[] args = {userName};
            Cursor cursor = context
                    .getContentResolver()
                    .query(DBConstant.BLOCKED_USERS_URI, null, where, args, null);

            if (cursor != null && cursor.getCount() == 1) {
                isblocked = true;
            }
        }
        return isblocked;
    }

    /**
     * Removes every blocked-users row for the given userName. A null name is only logged and
     * deletes nothing.
     */
    public void deleteBlockedUser(String userName) throws Exception {
        if (userName != null) {
            String where = "blocked_users_user_id = ?";
            String[] args = {userName};
            context.getContentResolver().delete(DBConstant.BLOCKED_USERS_URI,
                    where, args);
            ILog.i("DB", "Unblocked User removed from the list.");
        } else {
            ILog.i("DB", "Unblocked User deletion failed.");
        }
    }

    /**
     * Replaces the pending-requests table with both lists from the response. The wipe runs first,
     * even for a null response. Received requests are tagged "received" and carry a bookmark
     * status; sent ones are tagged "send" and leave the bookmark column unset.
     * getPendingRequestsCount counts only the "received" rows.
     */
    public void saveRequests(PendingRequestResponse pendingRequestResponse)
            throws Exception {
        DBWipe dbWipe = new DBWipe(context);
        dbWipe.clearPendingRequests();
        if (pendingRequestResponse != null) {
            if (pendingRequestResponse.receivedRequests != null
                    && pendingRequestResponse.receivedRequests.size() > 0) {
                ContentValues[] contentValues = new ContentValues[pendingRequestResponse.receivedRequests
                        .size()];

                int i = 0;

                for (PendingRequestResponse.PendingRequest pendingRequest : pendingRequestResponse.receivedRequests) {
                    ContentValues cv = new ContentValues();
                    cv.put("pending_request_user_id", pendingRequest.userName);
                    cv.put("pending_request_first_name", pendingRequest.firstName);
                    cv.put("pending_request_last_name", pendingRequest.lastName);
                    cv.put("pending_request_type",
                            "received");
                    cv.put("pending_request_avatar_id",
                            pendingRequest.avatarImageId);
                    cv.put("pending_request_bookmark",
                            pendingRequest.bookmarkStatus);
                    contentValues[i++] = cv;
                }
                context.getContentResolver().bulkInsert(DBConstant.PENDING_REQUESTS_URI,contentValues);
                ILog.i("DB", "Pending Requests list inserted.");
            }

            if (pendingRequestResponse.sendRequests != null
                    && pendingRequestResponse.sendRequests.size() > 0) {
                ContentValues[] contentValues = new ContentValues[pendingRequestResponse.sendRequests
                        .size()];

                int i = 0;

                for (PendingRequestResponse.PendingConnection pendingConnection : pendingRequestResponse.sendRequests) {
                    ContentValues cv = new ContentValues();
                    cv.put("pending_request_user_id", pendingConnection.userName);
                    cv.put("pending_request_first_name",
                            pendingConnection.firstName);
                    cv.put("pending_request_last_name",
                            pendingConnection.lastName);
                    cv.put("pending_request_avatar_id",
                            pendingConnection.avatarImageId);
                    cv.put("pending_request_type", "send");
                    contentValues[i++] = cv;
                }
                context.getContentResolver().bulkInsert(DBConstant.PENDING_REQUESTS_URI,contentValues);
                ILog.i("DB", "Pending Connections list inserted.");
            }
        } else {
            ILog.i("DB", "Pending Requests list insertion failed.");
        }
    }

    /**
     * Deletes every pending-request row for the user, whether received or sent, because the
     * selection does not filter on pending_request_type. A null name deletes nothing.
     */
    public void deletePendingRequest(String userName) throws Exception {

        if (userName != null) {

            String where = "pending_request_user_id = ?";
            String[] args = {userName};
            context.getContentResolver().delete(DBConstant.PENDING_REQUESTS_URI,
                    where, args);
            ILog.i("DB", " Pending request removed from the list.");
        } else {
            ILog.i("DB", "Pending request deletion failed.");
        }
    }

    /**
     * Counts the logged-in user's stored messages in one conversation. A row qualifies when it
     * belongs to loggedInUser's chat id and connectedUser is either the sender or the recipient.
     * That is why connectedUser is bound twice.
     */
    public int getChatCount(String loggedInUser, String connectedUser) throws Exception {
        String selection = "( chat_user_chat_id =  ? ) AND ( chat_from_user_id = ? OR to_user_id = ? )";
        String[] args = {loggedInUser, connectedUser, connectedUser};

        Cursor cursor = context.getContentResolver().query(DBConstant.CHAT_MSG_URI, null,
                selection, args, null);
        return countAndClose(cursor);
    }

    /**
     * Builds a short name for a chat id: first name, a space, then the first letter of the last
     * name. For "Ann" and "Lee" it gives "Ann L". For an empty last name it gives "Ann " with a
     * trailing space. Connections are searched first and favorites only when connections have no
     * row. It returns null when neither table matches.
     */
    public String getDisplayName(String chatId) throws Exception {
        String displayName = null;
        String[] projection = {"connections_first_name", "connections_last_name"};
        String selection = "connections_chat_id =  ? ";
        String[] args = {chatId};

        Cursor cursor = context.getContentResolver().query(DBConstant.CONNECTIONS_URI, projection,
                selection, args, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

            String lastName = cursor.getString(cursor.getColumnIndex("connections_last_name"));
            displayName = cursor.getString(cursor
                    .getColumnIndex("connections_first_name"))
                    + " "
                    + (TextUtils.isEmpty(lastName) ? "" : lastName.substring(0, 1));
        } else {
            // The first cursor is closed here, before the variable is reused for the favorites
            // query. Without this, the connections cursor would be left open once it is replaced.
            if (cursor != null) {
                cursor.close();
            }
            cursor = context.getContentResolver().query(DBConstant.FAVORITES_URI, projection,
                    selection, args, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String lastName = cursor.getString(cursor.getColumnIndex("connections_last_name"));
                displayName = cursor.getString(cursor
                        .getColumnIndex("connections_first_name"))
                        + " "
                        + (TextUtils.isEmpty(lastName) ? "" : lastName.substring(0, 1));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return displayName;
    }

    /**
     * Lists messages in the given chat whose chat_status is "2", newest first, with message text,
     * sender id and display name filled in. It returns null, not an empty list, when nothing
     * matches. Each row calls getDisplayName, which costs one or two further queries per message.
     */
    public List<ChatDetails> getUnReadMessages(String toChatId)
            throws Exception {
        List<ChatDetails> chatList = null;
        String selection = "chat_user_chat_id =  ? AND chat_status = ?";
        // "2" is the same status value used by getUnReadMsgCount and getToUserUnreadMessageCount.
        // setReadStatus and updateGroupMessageStatus overwrite the status with "1".
        String[] args = {toChatId, "2"};

        String sort = "chat_time_in_millis DESC";
        Cursor cursor = context.getContentResolver().query(DBConstant.CHAT_MSG_URI, null,
                selection, args, sort);

        if (cursor != null && cursor.getCount() > 0) {

            chatList = new ArrayList<>();
            while (cursor.moveToNext()) {
                ChatDetails chatDetails = new ChatDetails();
                chatDetails.message = cursor.getString(cursor
                        .getColumnIndex("chat_message"));
                String fromUserId = cursor.getString(cursor
                        .getColumnIndex("chat_from_user_id"));
                chatDetails.displayName = getDisplayName(fromUserId);
                chatDetails.fromUserId = fromUserId;
                chatList.add(chatDetails);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return chatList;
    }

    /**
     * Counts messages in the given chat id whose chat_status is "2". It is the count-only form of
     * the selection used by getUnReadMessages.
     */
    public int getUnReadMsgCount(String chatId) throws Exception {
        String selection = "chat_user_chat_id =  ? AND chat_status = ?";
        String[] args = {chatId, "2"};

        Cursor cursor = context.getContentResolver().query(DBConstant.CHAT_MSG_URI, null,
                selection, args, null);

        return countAndClose(cursor);
    }

    /** The cursor's row count, 0 when there is no cursor; the cursor is closed. */
    private static int countAndClose(Cursor cursor) {
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Same count as getUnReadMsgCount, but against the group-chat table and its group_-prefixed
     * columns.
     */
    public int getGrpChatMsgCount(String chatId) throws Exception {
        String selection = "group_chat_user_chat_id =  ? AND group_chat_status = ?";
        String[] args = {chatId, "2"};
        Cursor cursor = context.getContentResolver().query(DBConstant.GROUP_CHAT_MSG_URI,
                null, selection, args, null);
        return countAndClose(cursor);
    }

    /**
     * The arguments bind crosswise: toChatId fills to_user_id and chatId fills chat_from_user_id.
     * The count is of messages sent from chatId to toChatId, across all chat ids.
     */
    public int getMsgCount(String chatId, String toChatId) throws Exception {
        String selection = "to_user_id =  ? AND chat_from_user_id = ?";
        String[] args = {toChatId, chatId};

        Cursor cursor = context.getContentResolver().query(DBConstant.CHAT_MSG_URI, null,
                selection, args, null);
        return countAndClose(cursor);
    }

    /**
     * Counts only rows tagged "received" by saveRequests. Requests the user sent, tagged "send",
     * are excluded.
     */
    public int getPendingRequestsCount() throws Exception {
        String where = "pending_request_type = ?";
        String[] args = {"received"};

        Cursor cursor = context.getContentResolver().query(DBConstant.PENDING_REQUESTS_URI,
                null, where, args, null);
        return countAndClose(cursor);
    }

    /**
     * Narrows getUnReadMsgCount's selection to one sender. It counts rows in userChatId's chat
     * from fromUserId with status "2".
     */
    public int getToUserUnreadMessageCount(String userChatId, String fromUserId)
            throws Exception {
        String selection = "( chat_user_chat_id =  ? ) AND ( chat_from_user_id = ? ) AND ( chat_status = ? )";
        String[] args = {userChatId, fromUserId, "2"};

        Cursor cursor = context.getContentResolver().query(DBConstant.CHAT_MSG_URI, null,
                selection, args, null);
        return countAndClose(cursor);

    }

    /**
     * Returns the messageStarted value for a chat id, or "" when neither table has the id. The
     * do-while keeps overwriting status, so the last matching row wins. The favorites query runs
     * second, so its value replaces the connections value when both tables match.
     */
    public String getMessageStarted(String fromUserId) throws Exception {
        String status = "";
        String selection = "( connections_chat_id =  ? )";
        String[] args = {fromUserId};
        Cursor cursor = context.getContentResolver().query(DBConstant.CONNECTIONS_URI,
                null, selection, args, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                status = cursor.getString(cursor
                        .getColumnIndex("messageStarted"));
            } while (cursor.moveToNext());
        }
        selection = "( connections_chat_id =  ? )";
        String[] args2 = {fromUserId};
        cursor = context.getContentResolver()
                .query(DBConstant.FAVORITES_URI, null,
                        selection, args2, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                status = cursor.getString(cursor
                        .getColumnIndex("messageStarted"));
            } while (cursor.moveToNext());
        }
        ILog.i("Chat", "Message started Status is " + status);
        return status;
    }

    /**
     * Reverse of getFromChatId: it finds the email stored for a chat id. It uses the same
     * two-table order as getMessageStarted, so favorites override connections. It returns null
     * when neither table has the id.
     */
    public String getFromEmail(String fromUserId) throws Exception {
        String email = null;
        String selection = "( connections_chat_id =  ? )";
        String[] args = {fromUserId};
        Cursor cursor = context.getContentResolver().query(DBConstant.CONNECTIONS_URI,
                null, selection, args, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                email = cursor.getString(cursor
                        .getColumnIndex("connections_email"));
            } while (cursor.moveToNext());
        }
        selection = "( connections_chat_id =  ? )";
        String[] args2 = {fromUserId};
        cursor = context.getContentResolver()
                .query(DBConstant.FAVORITES_URI, null,
                        selection, args2, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                email = cursor.getString(cursor
                        .getColumnIndex("connections_email"));
            } while (cursor.moveToNext());
        }
        return email;
    }

    /**
     * Finds the chat id stored for an email, searching connections and then favorites. The later
     * or last match wins. It returns null when the email is in neither table.
     */
    public String getFromChatId(String fromUserId) throws Exception {
        String id = null;
        String selection = "( connections_email =  ? )";
        String[] args = {fromUserId};
        Cursor cursor = context.getContentResolver().query(DBConstant.CONNECTIONS_URI,
                null, selection, args, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                id = cursor.getString(cursor
                        .getColumnIndex("connections_chat_id"));
            } while (cursor.moveToNext());
        }
        selection = "( connections_email =  ? )";
        String[] args2 = {fromUserId};
        cursor = context.getContentResolver()
                .query(DBConstant.FAVORITES_URI, null,
                        selection, args2, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                id = cursor.getString(cursor
                        .getColumnIndex("connections_chat_id"));
            } while (cursor.moveToNext());
        }
        return id;
    }

    /**
     * Returns the connections_type of the chat id: "3" for rows written to connections and "2" for
     * rows written to favorites by this class. Favorites are queried last, so "2" wins if both
     * hold the id. That matches the type argument getConnectionDetails uses to pick its table.
     */
    public String getUserType(String fromUserId) throws Exception {
        String type = null;
        String selection = "( connections_chat_id =  ? )";
        String[] args = {fromUserId};
        Cursor cursor = context.getContentResolver().query(DBConstant.CONNECTIONS_URI,
                null, selection, args, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                type = cursor.getString(cursor
                        .getColumnIndex("connections_type"));
            } while (cursor.moveToNext());
        }
        selection = "( connections_chat_id =  ? )";
        String[] args2 = {fromUserId};
        cursor = context.getContentResolver()
                .query(DBConstant.FAVORITES_URI, null,
                        selection, args2, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                type = cursor.getString(cursor
                        .getColumnIndex("connections_type"));
            } while (cursor.moveToNext());
        }
        return type;
    }

    /**
     * Returns the bookmark status of the last pending-request row for the user. Rows stored from
     * sent requests never had this column written, so for them the result is null. It is also null
     * when the user has no pending row.
     */
    public String getBookmarkStatus(String fromUserId) throws Exception {
        String type = null;
        String selection = "( pending_request_user_id =  ? )";
        String[] args = {fromUserId};
        Cursor cursor = context.getContentResolver()
                .query(DBConstant.PENDING_REQUESTS_URI, null,
                        selection, args, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                type = cursor.getString(cursor
                        .getColumnIndex("pending_request_bookmark"));
            } while (cursor.moveToNext());
        }
        return type;
    }

    /**
     * Builds a display name from the last pending-request row for the user. The first name goes
     * through Util.capitalizeFirstLetter and is then combined with the last name by
     * Util.getDisplayName. It returns null when there is no row.
     */
    public String getReqName(String fromUserId) throws Exception {
        String name = null;
        String selection = "( pending_request_user_id =  ? )";
        String[] args = {fromUserId};
        Cursor cursor = context.getContentResolver()
                .query(DBConstant.PENDING_REQUESTS_URI, null,
                        selection, args, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                name = Util.getDisplayName(Util.capitalizeFirstLetter(cursor.getString(cursor
                        .getColumnIndex("pending_request_first_name"))), cursor.getString(
                        cursor.getColumnIndex("pending_request_last_name")));
            } while (cursor.moveToNext());
        }
        return name;
    }

    /**
     * Writes messageStarted only on connections rows with this chat id. Favorites rows are changed
     * separately through updateMessageStartedFav, so both must be called to keep the two tables in
     * step. A null id only logs.
     */
    public void updateMessageStarted(String toUserId, String type)
            throws Exception {
        if (toUserId != null) {
            String where = "connections_chat_id = ?";
            String[] args = {toUserId};

            ContentValues cv = new ContentValues();
            cv.put("messageStarted", type);
            context.getContentResolver().update(DBConstant.CONNECTIONS_URI, cv,
                    where, args);
            ILog.i("DB", "Messages started updated to " + type + "(of " + toUserId + ")");
        } else {
            ILog.i("DB", "Message started Update failed. (of " + toUserId + ")");
        }

    }

    /**
     * Sets group_chat_status to "1" on every group-chat row for the chat id. Afterwards
     * getGrpChatMsgCount, which counts status "2", returns 0 for that id.
     */
    public void updateGroupMessageStatus(String toUserId)
            throws Exception {
        if (toUserId != null) {
            String where = "group_chat_user_chat_id = ?";
            String[] args = {toUserId};
            ContentValues cv = new ContentValues();
            cv.put("group_chat_status", "1");
            context.getContentResolver().update(DBConstant.GROUP_CHAT_MSG_URI, cv,
                    where, args);
            ILog.i("DB", "Group messages status updated");
        } else {
            ILog.i("DB", "Group messages status not updated");
        }

    }

    /**
     * Favorites counterpart of updateMessageStarted, with the same selection and value applied to
     * the favorites table.
     */
    public void updateMessageStartedFav(String toUserId, String type)
            throws Exception {
        if (toUserId != null) {
            String where = "connections_chat_id = ?";
            String[] args = {toUserId};

            ContentValues cv = new ContentValues();
            cv.put("messageStarted", type);
            context.getContentResolver().update(DBConstant.FAVORITES_URI, cv, where,
                    args);
            ILog.i("DB", "Messages started updated in Fav to " + type + "(of " + toUserId + ")");
        } else {
            ILog.i("DB", "Message started Update failed in Fav. (of " + toUserId + ")");
        }

    }

    /**
     * Deletes every message row stored under the chat id, whatever the sender or recipient.
     * deleteChatMessages is the narrower form limited to one partner.
     */
    public void deleteChatHistory(String userChatId) throws Exception {
        if (userChatId != null) {
            String where = "chat_user_chat_id = ?";
            String[] args = {userChatId};
            context.getContentResolver().delete(DBConstant.CHAT_MSG_URI, where, args);
            ILog.i("DB", " Chat history deleted.");
        } else {
            ILog.i("DB", "Chat history deletion failed.");
        }

    }

    /**
     * Deletes only the messages of one conversation: rows in userChatId's chat where toUserId is
     * the sender or the recipient. The null check covers userChatId only.
     */
    public void deleteChatMessages(String userChatId, String toUserId)
            throws Exception {
        if (userChatId != null) {
            String selection = "( chat_user_chat_id =  ? ) AND ( chat_from_user_id = ? OR to_user_id = ? )";
            String[] args = {userChatId, toUserId, toUserId};
            context.getContentResolver().delete(DBConstant.CHAT_MSG_URI, selection,
                    args);
            ILog.i("DB", " Messages of " + toUserId + " deleted deleted ");
        } else {
            ILog.i("DB", "Messages deletion failed.");
        }

    }

    /**
     * Sets chat_status to "1" on every message in one conversation, matching chatUserId and
     * treating toUserId as the partner in either direction. The argument must be non-null.
     * Afterwards the unread counts for that partner return 0.
     */
    public void setReadStatus(ChatDetails chatDetails) throws Exception {
        String selection = "( chat_user_chat_id =  ? ) AND ( chat_from_user_id = ? OR to_user_id = ? )";
        String[] args = {chatDetails.chatUserId, chatDetails.toUserId,
                chatDetails.toUserId};

        ContentValues cv = new ContentValues();
        cv.put("chat_status", "1");
        context.getContentResolver().update(DBConstant.CHAT_MSG_URI, cv, selection,
                args);

    }

    /**
     * Maps the first row for a chat id from the table chosen by type into a ConnectionDetails. The
     * type argument must be non-null, because type.equals is called on it. The result is null when
     * the chosen table has no such row.
     */
    public ConnectionResponse.ConnectionDetails getConnectionDetails(String userChatId,
                                                  String type) throws Exception {

        Cursor cursor = null;
        String where = "connections_chat_id = ?";
        String[] args = {userChatId};

        // "3" marks a plain connection, anything else is looked up in favorites
        if (type.equals("3")) {
            cursor = context.getContentResolver().query(DBConstant.CONNECTIONS_URI,
                    null, where, args, null);
        } else {
            cursor = context.getContentResolver().query(DBConstant.FAVORITES_URI, null,
                    where, args, null);
        }

        ConnectionResponse.ConnectionDetails connectionDetails = null;
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
            connectionDetails = new ConnectionResponse.ConnectionDetails();
            connectionDetails.avatarImageId = cursor.getString(cursor
                    .getColumnIndex("connections_avatar_id"));
            connectionDetails.blockedStatus = cursor.getString(cursor
                    .getColumnIndex("connections_blocked_status"));
            connectionDetails.connectionCreatedDate = cursor.getString(cursor
                    .getColumnIndex("connections_connected_date"));
            connectionDetails.connectionStatusName = cursor.getString(cursor
                    .getColumnIndex("connections_user_status"));
            connectionDetails.email = cursor.getString(cursor
                    .getColumnIndex("connections_email"));
            connectionDetails.firstName = cursor.getString(cursor
                    .getColumnIndex("connections_first_name"));
            connectionDetails.heartCount = cursor.getString(cursor
                    .getColumnIndex("connections_heart_count"));
            connectionDetails.lastName = cursor.getString(cursor
                    .getColumnIndex("connections_last_name"));
            connectionDetails.reportStatus = cursor.getString(cursor
                    .getColumnIndex("connections_reported_status"));
            connectionDetails.userChatId = cursor.getString(cursor
                    .getColumnIndex("connections_chat_id"));
            connectionDetails.displayName = cursor.getString(cursor
                    .getColumnIndex("connections_display_name"));
        }

        return connectionDetails;
    }

    /**
     * Bypasses the ContentResolver and runs raw SQL on DBHelper's database. UNION ALL stacks
     * connections and favorites, which needs both tables to have the same column count and order.
     * The ORDER BY and LIMIT apply to the combined result, giving the three newest rows across
     * both. The caller owns and must close the returned cursor.
     */
    public Cursor getRecentConnections() throws Exception {
        String q = "SELECT * FROM connections_table UNION ALL SELECT * FROM favorites_table"
                + " ORDER BY connections_connected_date DESC LIMIT 3";
        DBHelper dbHelper = DBHelper.getInstance(context);
        return dbHelper.getWritableDatabase().rawQuery(q, null);
    }

    /**
     * Returns the provider's cursor over all favorites rows. The caller must close it.
     */
    public Cursor getFavorites() throws Exception {
        return context.getContentResolver().query(DBConstant.FAVORITES_URI,
                null, null, null, null);
    }

    /**
     * Removes connections rows matching by email, not by chat id. The favorites table is not
     * touched.
     */
    public void deleteConnectedUser(String username) throws Exception {
        if (username != null) {
            String where = "connections_email = ?";
            String[] args = {username};
            context.getContentResolver()
                    .delete(DBConstant.CONNECTIONS_URI, where, args);
            ILog.i("DB", "Unblocked User remove from the list");
        } else {
            ILog.i("DB", "Unblocked User deletion failed");
        }

    }

    /**
     * Returns the code of the first country whose name matches exactly. It returns null when no
     * stored name matches.
     */
    public String getCountryCode(String countryName) throws Exception {
        String value = null;
        String where = "country_name = ? ";
        String[] args = {countryName};
        Cursor cursor = context.getContentResolver().query(COUNTRY_REQUEST_URI,
                null, where, args, null);
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("country_code"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Replaces the stored country list. The wipe runs before the null check, so null leaves the
     * table empty. An empty list ends in a bulkInsert with a zero-length array.
     */
    public void saveCountryList(ArrayList<CountryList> countryList) throws Exception {
        DBWipe dbWipe = new DBWipe(context);
        dbWipe.clearCountry();
        if (countryList != null) {
            ContentValues[] contentValues = new ContentValues[countryList.size()];
            int i = 0;
            ILog.i("Country Size", countryList.size() + "");
            for (int pos = 0; pos < countryList.size(); pos++) {
                ILog.i("Content details", countryList.get(pos).countryCode + "");
                ContentValues cv = new ContentValues();
                cv.put("country_code", countryList.get(pos).countryCode);
                cv.put("country_name", countryList.get(pos).countryName);
                contentValues[i++] = cv;
            }

            context.getContentResolver().bulkInsert(COUNTRY_REQUEST_URI,
                    contentValues);
        }
    }

    /**
     * Moves a chat id's rows from favorites back to connections. Each row is re-inserted into
     * connections tagged "3", keeping its messageStarted value and lowering its heart count by
     * one. The favorites rows are then deleted.
     */
    public void removeHeartLocal(String connectionId) throws Exception {

        String selection = "( connections_chat_id =  ? )";
        String[] args = {connectionId};
        Cursor cursor = context.getContentResolver()
                .query(DBConstant.FAVORITES_URI, null, selection, args,
                        null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                ILog.i("DB", "User removing from favorites");

                ContentValues cv = new ContentValues();
                cv.put("connections_email",
                        cursor.getString(cursor
                                .getColumnIndex("connections_email")));
                cv.put("connections_avatar_id",
                        cursor.getString(cursor
                                .getColumnIndex("connections_avatar_id")));
                cv.put("connections_blocked_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_blocked_status")));
                cv.put("connections_chat_id",
                        cursor.getString(cursor
                                .getColumnIndex("connections_chat_id")));
                // The stored count must parse as an int; null or non-numeric text throws
                // NumberFormatException. The count never goes below zero: "4" becomes "3", and "0"
                // stays "0".
                int heartCount = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("connections_heart_count")));
                if (heartCount != 0) {
                    heartCount = heartCount - 1;
                }
                cv.put("connections_heart_count", heartCount + "");
                cv.put("connections_reported_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_reported_status")));
                cv.put("connections_first_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_first_name")));
                cv.put("connections_last_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_last_name")));
                cv.put("connections_type", "3");
                cv.put("messageStarted",
                        cursor.getString(cursor
                                .getColumnIndex("messageStarted")));
                cv.put("connections_connected_date",
                        cursor.getString(cursor
                                .getColumnIndex("connections_connected_date")));
                cv.put("connections_display_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_display_name")));
                cv.put("connections_user_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_user_status")));
                context.getContentResolver().insert(DBConstant.CONNECTIONS_URI, cv);

            } while (cursor.moveToNext());
        }
        // The delete runs after the copies are inserted, and it runs even when no favorites row
        // was found. In that case it deletes nothing.
        String where = "connections_chat_id = ?";
        String[] args_delete = {connectionId};
        context.getContentResolver().delete(DBConstant.FAVORITES_URI, where,
                args_delete);
    }

    /**
     * Performs the same favorites-to-connections move as removeHeartLocal, including the
     * heart-count decrement and the final delete. The one difference is that messageStarted is
     * reset to "N" instead of being copied.
     */
    public void deleteFromFav(String connectionId) throws Exception {

        String selection = "( connections_chat_id =  ? )";
        String[] args = {connectionId};
        Cursor cursor = context.getContentResolver()
                .query(DBConstant.FAVORITES_URI, null, selection, args,
                        null);

        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                ILog.i("DB", "User removing from favorites and adding to connections");

                ContentValues cv = new ContentValues();
                cv.put("connections_email",
                        cursor.getString(cursor
                                .getColumnIndex("connections_email")));
                cv.put("connections_avatar_id",
                        cursor.getString(cursor
                                .getColumnIndex("connections_avatar_id")));
                cv.put("connections_blocked_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_blocked_status")));
                cv.put("connections_chat_id",
                        cursor.getString(cursor
                                .getColumnIndex("connections_chat_id")));
                int heartCount = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("connections_heart_count")));
                if (heartCount != 0) {
                    heartCount = heartCount - 1;
                }
                cv.put("connections_heart_count", heartCount + "");
                cv.put("connections_reported_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_reported_status")));
                cv.put("connections_first_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_first_name")));
                cv.put("connections_last_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_last_name")));
                cv.put("connections_type", "3");
                // This fixed value replaces whatever messageStarted the favorites row held, so
                // getMessageStarted then returns "N" for this chat id.
                cv.put("messageStarted",
                        "N");
                cv.put("connections_connected_date",
                        cursor.getString(cursor
                                .getColumnIndex("connections_connected_date")));
                cv.put("connections_display_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_display_name")));
                cv.put("connections_user_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_user_status")));
                context.getContentResolver().insert(DBConstant.CONNECTIONS_URI, cv);
            } while (cursor.moveToNext());
        }

        String where = "connections_chat_id = ?";
        String[] args_delete = {connectionId};
        context.getContentResolver().delete(DBConstant.FAVORITES_URI, where,
                args_delete);

    }

    /**
     * Moves a chat id's rows from connections to favorites, the reverse of removeHeartLocal. Each
     * row is re-inserted into favorites tagged "2", with its heart count raised by one. The
     * connections rows are then deleted.
     */
    public void addHeartLocal(String connectionId) throws Exception {

        // Get information
        String selection = "( connections_chat_id =  ? )";
        String[] args = {connectionId};
        Cursor cursor = context.getContentResolver()
                .query(DBConstant.CONNECTIONS_URI, null, selection, args,
                        null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                ILog.i("DB", "User removing from connections");

                ContentValues cv = new ContentValues();
                cv.put("connections_email",
                        cursor.getString(cursor
                                .getColumnIndex("connections_email")));
                cv.put("connections_avatar_id",
                        cursor.getString(cursor
                                .getColumnIndex("connections_avatar_id")));
                cv.put("connections_blocked_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_blocked_status")));
                cv.put("connections_chat_id",
                        cursor.getString(cursor
                                .getColumnIndex("connections_chat_id")));
                int heartCount = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("connections_heart_count")));
                // The increment has no upper bound check: "4" becomes "5". The parse has the same
                // requirement as in removeHeartLocal, so null or non-numeric text throws.
                heartCount++;
                cv.put("connections_heart_count", heartCount + "");
                cv.put("connections_reported_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_reported_status")));
                cv.put("connections_first_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_first_name")));
                cv.put("connections_last_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_last_name")));
                cv.put("connections_type", "2");
                cv.put("messageStarted",
                        cursor.getString(cursor
                                .getColumnIndex("messageStarted")));
                cv.put("connections_connected_date",
                        cursor.getString(cursor
                                .getColumnIndex("connections_connected_date")));
                cv.put("connections_display_name",
                        cursor.getString(cursor
                                .getColumnIndex("connections_display_name")));
                cv.put("connections_user_status",
                        cursor.getString(cursor
                                .getColumnIndex("connections_user_status")));
                context.getContentResolver().insert(DBConstant.FAVORITES_URI, cv);

            } while (cursor.moveToNext());
        }

        // The delete from connections runs only after every row has been copied into favorites. It
        // is skipped when connectionId is null.
        if (connectionId != null) {
            String where = "connections_chat_id = ?";
            String[] args_delete = {connectionId};
            context.getContentResolver().delete(DBConstant.CONNECTIONS_URI, where,
                    args_delete);
            ILog.i("DB", "User removed from connections" + DatabaseUtils.dumpCursorToString(cursor));
        } else {
            ILog.i("DB", "User removal failed");
        }

    }

}
