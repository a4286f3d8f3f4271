/*
 * Constants shared by the chat screens: a group chatroom identifier, bundle keys for user details,
 * sorting and search, message-type codes, screen titles and tags, loader ids and paging limits.
 * Because this is an interface, every field is implicitly public static final, and classes can
 * implement it to use the names without qualification.
 */
package com.talrora.chat;

public interface ChatConstants {
    String CHATROOM_ID = "GroupChat@conference.messaging.example";
    int MATCHES_INIT_LOAD = 2;
    int MATCHES_PAGINATION = 1;
    int MATCHES_REFRESH= 3;
    int START_PAGE = 0;
    int END_PAGE = 30;
    int CONNECTION_THRESHOLD = 30;
    String CHATROOM_JOIN="chatroom_join";
    String CHATROOM_GETROOMSTATUS = "chatroom_getroomstatus";
    String CHATROOM_SENDMESSAGE = "chatroom_sendmessage";
    String OFFLINE = "Offline";
    String CHAT_GROUPCHAT = "groupchat";
    String CHAT_ONE2ONE= "chat";
    /**
     * Read state is stored as the strings "1" and "2", so it is compared as text, not as numbers.
     */
    String READ_STATUS = "1";
    String UNREAD_STATUS = "2";

    String USER_AVATAR_URL = "user_avatar_url";
    String USER_CHAT_ID = "user_chat_id";
    String USER_DISPLAY_NAME = "user_display_name";
    String USER_EMAIL = "user_email";
    String USER_TYPE = "user_type";
    String USER_STATUS = "user_status";

    String CHAT_LIMIT = "chat_limit";
    int BASE_CHAT_LIMIT = 30;

    String MESSAGES_BUNDLE_TYPE = "messagetype";

    String SORT_BY = "sortBy";
    String SORT_BY_DIST = "distSortBundle";
    String SORT_PERCENTAGE = "percentageSortBundle";
    String SORT_BY_NAME = "nameSortBundle";
    String SORT_BY_AGE = "ageSortBundle";
    String SORT_BY_HEART="heartSortBundle";
    String SORT_BY_BOOKMARK = "bookMarkBundle";
    String SEARCH_BUNDLE_QUERYSTRING = "searchquery";
    String BUNDLE_SEARCH_KEY = "SearchKey";
    /*MESSAGE TYPES*/
    String MESSAGES_TYPE_FAVORITES = "2";
    String MESSAGES_TYPE_CONNECTIONS= "3";

    String TITLE_MESSAGES = "Messages";
    String TITLE_MATCHES= "Matches";
    String TITLE_FAVORITES="Favorites";
    String TITLE_CONNECTIONS = "Connections";
    int RECENT_CONNECTION_START_LIMIT = 0;
    int RECENT_CONNECTION_END_LIMIT = 2;

    String SUB_TITLE_CONNECTING = "connecting...";
    /**
     * These ids, 100 to 103, must stay distinct, because a LoaderManager keys its loaders by id
     * and a reused id would return another screen's loader.
     */
    int CHAT_CONNECTION_LIST_LOADER = 100;
    int MESSAGES_LOADER = 102;
    int CHAT_ONE_TO_ONE_LOADER = 101;
    int CHAT_GROUP_LOADER = 103;

    String TAG_INBOX = "Inbox";
    String TAG_RECENT_CONNECTIONS ="Recent Connections";
    String TAG_MESSAGES = "Messages";
    String TAG_ONE_TO_ONE_CHAT = "One to one Chat";
    String TAG_COMMUNITYCHAT = "Community Chat";
    String TAG_FAVORITES = "Favorites";
    String TAG_MATCHES = "Matches";

    /**
     * Indexes 0 to 2 select all, favorite or recent messages.
     */
    int MESSAGE_SELECTED_ALL = 0;
    int MESSAGE_SELECTED_FAV = 1;
    int MESSAGE_SELECTED_RECENT = 2;

    int CHAT_NOTIFICATION_ID = 0;

}
