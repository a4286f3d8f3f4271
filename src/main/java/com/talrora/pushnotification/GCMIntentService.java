/*
 * Receives GCM callbacks, keeps the registration id, and turns each incoming push into local
 * effects. onMessage copies the message extras into a PushResponse. processRequest drops the push
 * unless it matches the stored device token. handlePush then picks the actions by push code: it
 * posts a notification, sends a COUNTUPDATED broadcast, logs out, or starts background fetches.
 * The listeners of those fetches save the results through DBAdapter and then refresh the request
 * and message counts. Notification ids and PendingIntent request codes come from a counter stored
 * in preferences, so each new notification can replace an older one.
 */
package com.talrora.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.SplashLogin;
import com.talrora.authentication.AuthAsyncTask;
import com.talrora.authentication.Logout;
import com.talrora.chat.ChatBaseActivity;
import com.talrora.db.DBAdapter;
import com.talrora.parser.AccountParser;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.CountryList;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.PushResponse;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.Response;
import com.rv.restclient.R;

import java.util.ArrayList;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // Parsing "2.7" gives a value above 2.0, so the superclass gets SENDER_ID_VERSION3.
        // GCMService.register makes the same choice, so registration and message handling use the
        // same sender id.
        super(Double.parseDouble("2.7") <= 2.0 ? GCMUtil.SENDER_ID_VERSION1 : GCMUtil.SENDER_ID_VERSION3);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // ServerUtilities.register saves this id as the device token. processRequest later
        // compares each push's deviceToken against that saved value.
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

        // The server unregister step runs only when GCMRegistrar reports that the device was
        // marked as registered on the server.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // When the intent has no extras, nothing is processed, but the push is still logged.
        Bundle extras = intent.getExtras();
        if (extras != null)
            processRequest(context, extras);
        ILog.i("Push Received ", "Push Received " + extras);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    private void processRequest(Context context, Bundle bundle) {
        new AccountParser();
        try {
            PushResponse notificationres = new PushResponse();
            // Each field is read by key, and a key missing from the push leaves that field null.
            notificationres.username = bundle.getString("username");

            notificationres.contentAvailable = bundle.getString("content-available");
            notificationres.sound = bundle.getString("sound");

            notificationres.alert = bundle.getString("alert");

            notificationres.code = bundle.getString("code");
            notificationres.from = bundle.getString("from");
            notificationres.to = bundle.getString("to");
            notificationres.deviceToken = bundle.getString("deviceToken");

            // Only handle pushes addressed to this registered device
            String registrationStatus = PreferenceUtil.getRegistrationStatus(getApplicationContext());
            // A push with no deviceToken, or one sent to an older token, fails the final equals
            // check and is dropped without any effect.
            if (registrationStatus != null && registrationStatus.equals("Reg Completed") && PreferenceUtil.getDeviceTokenId(getApplicationContext()) != null && !PreferenceUtil.getDeviceTokenId(getApplicationContext()).equals("") && PreferenceUtil.getDeviceTokenId(getApplicationContext()).equals(notificationres.deviceToken))
                handlePush(context, notificationres);
        } catch (Exception e) {
            // Exceptions from handlePush end up here too, such as a NullPointerException when the
            // push has no code. The push is then skipped after the stack trace is printed.
            e.printStackTrace();
        }

    }


    public void handlePush(Context context, PushResponse pushresponse) {
        // Codes are compared without regard to case against the strings "1" to "12" in GCMUtil. A
        // code that matches no branch falls through and does nothing.
        if (pushresponse.code.equalsIgnoreCase(GCMUtil.CREATE_REQUEST_CODE)) {
            // This push goes with the fetch to processGetRequestsResponse, which posts the request
            // notification only after the pending requests are fetched and saved.
            invokeGetRequestsTask(pushresponse);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.ACCEPT_REQUEST_CODE)) {
            // An accepted request changes both the request list and the connection list, so both
            // are refetched. That refetch posts no request notification.
            invokeGetRequestsTask(null);
            invokeGetConnectionsTask();
            // This notification opens HomeContainer with the "Connections" extra set.
            generateNotification(context, GCMUtil.ACCEPT_REQUEST_CODE, pushresponse);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.OFFLINE_MSG_CODE)) {

            // generateNotification looks up the chat id for the sender's username so the
            // notification can open that chat.
            generateNotification(context, GCMUtil.OFFLINE_MSG_CODE, pushresponse);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.LOGOUT_MSG_CODE)) {
            // The notification is posted first. The broadcast then carries the logout flag and the
            // server's alert text to any COUNTUPDATED receiver.
            generateNotification(context, GCMUtil.LOGOUT_MSG_CODE, pushresponse);
            Intent intent = new Intent();
            intent.setAction("com.talrora.activity.COUNTUPDATED");
            intent.putExtra("isLogout", true);
            intent.putExtra("message", pushresponse.alert);
            getApplicationContext().sendBroadcast(intent);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.PROPERTY_REF_MSG_CODE)) {

            // The master data version is stored only after the refetched data is saved, so a
            // failed fetch leaves the old version in place.
            invokeMasterDataTask();
            generateNotification(context, GCMUtil.PROPERTY_REF_MSG_CODE, pushresponse);
        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.BAN_USER_MSG_CODE)) {
            generateNotification(context, GCMUtil.BAN_USER_MSG_CODE, pushresponse);
            // This notification opens SplashLogin instead of HomeContainer, and the logout task
            // gets the alert text.
            Logout logout = new Logout(getApplicationContext());
            logout.invokeLogoutTask(true, pushresponse.alert);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.RESET_PASSWORD_CODE)) {

            generateNotification(context, GCMUtil.RESET_PASSWORD_CODE, pushresponse);
            // Unlike the logout branch, this broadcast sends the logout flag without a message
            // extra.
            Intent intent = new Intent();
            intent.setAction("com.talrora.activity.COUNTUPDATED");
            intent.putExtra("isLogout", true);
            getApplicationContext().sendBroadcast(intent);
        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.NOTIFICATION_MSG_CODE)) {
            generateNotification(context, GCMUtil.NOTIFICATION_MSG_CODE, pushresponse);
        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.TALRORA_MSG_CODE)) {
            // The inbox broadcast goes out before the notification is built.
            Intent intent = new Intent();
            intent.setAction("com.talrora.activity.COUNTUPDATED");
            intent.putExtra("isInboxMsg", true);
            getApplicationContext().sendBroadcast(intent);
            generateNotification(context, GCMUtil.TALRORA_MSG_CODE, pushresponse);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.GROUPCHAT_MSG_CODE)) {
            // Group chat pushes post no notification. Only a broadcast with a fixed message is
            // sent.
            Intent intent = new Intent();
            intent.setAction("com.talrora.activity.COUNTUPDATED");
            intent.putExtra("message", "The Talrora Chat Room Is Open");
            intent.putExtra("isChatRoomPushReceived", true);
            getApplicationContext().sendBroadcast(intent);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.COUNTRY_CODE)) {
            // The notification is built with NOTIFICATION_MSG_CODE, so it opens HomeContainer with
            // no screen extra.
            invokeRequestCountryTask();
            generateNotification(context, GCMUtil.NOTIFICATION_MSG_CODE, pushresponse);

        } else if (pushresponse.code.equalsIgnoreCase(GCMUtil.CITY_CODE)) {
            // City pushes also run the country list fetch. Any exception from the notification is
            // swallowed here.
            invokeRequestCountryTask();
            try {
                generateNotification(context, GCMUtil.NOTIFICATION_MSG_CODE, pushresponse);
            } catch (Exception e) {

            }

        }

    }


    private void generateNotification(Context context, String code, PushResponse pushresponse) {
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = context.getString(R.string.app_name);

        Intent it;

        // Logout and ban pushes open SplashLogin. Every other code opens HomeContainer.
        if (code.equalsIgnoreCase(GCMUtil.LOGOUT_MSG_CODE) || code.equalsIgnoreCase(GCMUtil.BAN_USER_MSG_CODE)) {
            it = new Intent(context, SplashLogin.class);
        } else {
            it = new Intent(context, HomeContainer.class);
        }
        // Each case below sets one boolean extra for HomeContainer. Codes that match none of them,
        // such as PROPERTY_REF_MSG_CODE, add no extra.
        if (code.equalsIgnoreCase(GCMUtil.OFFLINE_MSG_CODE)) {
            it.putExtra("Chat", true);
            String username = pushresponse.username;

            DBAdapter dbAdapter = new DBAdapter(context);
            String chatId = null;
            try {
                // If the lookup throws, chatId stays null and is still put into the intent.
                chatId = dbAdapter.getFromChatId(username);
            } catch (Exception e) {
                e.printStackTrace();
            }
            it.putExtra("user_chat_id", chatId);

        } else if (code.equalsIgnoreCase(GCMUtil.ACCEPT_REQUEST_CODE)) {
            it.putExtra("Connections", true);

        } else if (code.equalsIgnoreCase(GCMUtil.TALRORA_MSG_CODE)) {
            it.putExtra("Inbox", true);
        } else if (code.equalsIgnoreCase(GCMUtil.CREATE_REQUEST_CODE)) {
            it.putExtra("Request", true);
        }


        // Notification ids cycle from 1 to 5
        int notificationCount = Integer.parseInt(PreferenceUtil.getNotificationCount(getApplicationContext()));

        // A stored 2 becomes 3, and a stored 5 wraps to 1. The new value is saved before it is
        // used. A stored value that is not numeric makes parseInt throw, and the caller's catch
        // block handles that.
        if (notificationCount != 5) {
            ++notificationCount;
            PreferenceUtil.setNotificationCount(getApplicationContext(), String.valueOf(notificationCount));
        } else if (notificationCount == 5) {
            notificationCount = 1;
            PreferenceUtil.setNotificationCount(getApplicationContext(), String.valueOf(notificationCount));
        }


        // The request code equals the notification id. With FLAG_CANCEL_CURRENT, a sixth
        // notification reuses id 1 and replaces both the first notification and its PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(this, notificationCount, it, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(pushresponse.alert)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(alarmSound);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing is shown unless the user is logged in. While ChatBaseActivity is active, the
        // push goes out as a COUNTUPDATED broadcast instead of a notification, with "from" taken
        // from the push's username field.
        Boolean isloggedin = PreferenceUtil.getLoginStatus(getApplicationContext());
        if (isloggedin != null && isloggedin)
            if (!ChatBaseActivity.isActive) {
                mNotificationManager.notify(notificationCount, mBuilder.build());
            } else {
                Intent intent = new Intent();
                intent.putExtra("type", pushresponse.code);
                intent.putExtra("message", pushresponse.alert);
                intent.putExtra("from", pushresponse.username);
                intent.setAction("com.talrora.activity.COUNTUPDATED");
                intent.putExtra("isPushReceived", true);
                getApplicationContext().sendBroadcast(intent);

            }


    }

    /**
     * Type 9 here is TalroraAsyncTask's connection fetch, routed to ConnectionTaskListener. It
     * is not the AuthAsyncTask type 9 used for counts.
     */
    private void invokeGetConnectionsTask() {

        // The request uses the stored username and session key, which the connections fetch needs.
        ConnectionRequest connectionRequest = new ConnectionRequest();
        connectionRequest.userName = PreferenceUtil.getUsername(getApplicationContext());
        connectionRequest.sessionKey = PreferenceUtil.getSessionKey(getApplicationContext());


        // The no-argument listener leaves its push null. Only the TASK_GET_CONNECTIONS result is
        // expected here.
        TalroraAsyncTask connectionAsyncTask = new TalroraAsyncTask(getApplicationContext(), TalroraAsyncTask.TASK_GET_CONNECTIONS, new ConnectionTaskListener());
        connectionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectionRequest);

    }

    private void invokeMasterDataTask() {

        // Master data is fetched with no parameters. AuthTaskListener routes the result to
        // processMasterDataResponse.
        AuthAsyncTask authAsyncTask = new AuthAsyncTask(getApplicationContext(), AuthAsyncTask.TASK_MASTER_DATA_FETCH, new AuthTaskListener());
        authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void invokeRequestCountryTask() {

        AuthAsyncTask authAsyncTask = new AuthAsyncTask(getApplicationContext(), AuthAsyncTask.TASK_COUNTRY_LIST, new AuthTaskListener());
        authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void invokeRequestCountTask() {
        String username = PreferenceUtil.getUsername(getApplicationContext());
        String sessionKey = PreferenceUtil.getSessionKey(getApplicationContext());

        // Username and session key are passed as task parameters. The result comes back to
        // processRequestCountResponse.
        AuthAsyncTask authAsyncTask = new AuthAsyncTask(getApplicationContext(), AuthAsyncTask.TASK_REQUEST_COUNT, new AuthTaskListener());
        authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey);

    }
    private void invokeGetRequestsTask(PushResponse pushresponse) {
        String userName = PreferenceUtil.getUsername(getApplicationContext());
        String sessionKey = PreferenceUtil.getSessionKey(getApplicationContext());



        // The listener holds the push so processGetRequestsResponse can post the create-request
        // notification. A null push means no notification.
        TalroraAsyncTask getRequestsAsyncTask = new TalroraAsyncTask(getApplicationContext(), TalroraAsyncTask.TASK_REQUESTS, new ConnectionTaskListener(pushresponse));
        getRequestsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName, sessionKey);

    }


    /**
     * Routes AuthAsyncTask results by request type. Only valid results are acted on. A failure is
     * cast to Response, and its server message is read but not used.
     */
    public class AuthTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener {

        public AuthTaskListener() {
        }

        public void onTaskBegin(int requestType) {
            super.onTaskBegin(requestType);

        }

        @Override
        public void onTaskComplete(AuthAsyncTask authenticateAsyncTask,
                                   Object[] param, int requestType, boolean isValid, Object result) {
            if (isValid) {

                switch (requestType) {
                    case AuthAsyncTask.TASK_MASTER_DATA_FETCH:
                        processMasterDataResponse((MasterDataResponse) result);
                        break;
                    case AuthAsyncTask.TASK_REQUEST_COUNT:
                        processRequestCountResponse((RequestCountResponse) result);
                        break;
                    case AuthAsyncTask.TASK_COUNTRY_LIST:
                        processRequestCountry((ArrayList<CountryList>) result);
                        break;


                }

            } else {
                Response errorMessage = (Response) result;
                String serverMsg = errorMessage.serverErrorMessage;

            }

        }

    }

    /**
     * The count refresh runs only if saving the connections succeeds, because an exception skips
     * it.
     */
    private void processConnectionResponse(ConnectionResponse connectionResponse) {
        DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
        try {
            dbAdapter.saveConnectionsList(connectionResponse);
            invokeRequestCountTask();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both counts are stored under separate keys before the isCountUpdated broadcast, so receivers
     * read fresh values.
     */
    private void processRequestCountResponse(RequestCountResponse requestCountResponse) {

        PreferenceUtil.setRequestCount(getApplicationContext(), "requestCount", requestCountResponse.requestCount);
        PreferenceUtil.setRequestCount(getApplicationContext(), "messageCount", requestCountResponse.unreadMsgCount);
        Intent intent = new Intent();
        intent.setAction("com.talrora.activity.COUNTUPDATED");
        intent.putExtra("isCountUpdated", true);
        getApplicationContext().sendBroadcast(intent);
    }

    private void processRequestCountry(ArrayList<CountryList> countryList) {

        DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
        try {
            dbAdapter.saveCountryList(countryList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void processMasterDataResponse(MasterDataResponse masterDataResponse) {

        try {
            DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
            dbAdapter.saveMasterData(masterDataResponse);
            // The avatar base URL is saved in the same try block, so a failed save leaves it
            // unchanged.
            PreferenceUtil.setAvatarBaseUrl(getApplicationContext(), masterDataResponse.avatarImageUrl);
        } catch (Exception e) {
            // The version stays the old one, so the master data is fetched again.
            return;
        }
        PreferenceUtil.setMasterDataVersion(getApplicationContext(), masterDataResponse.masterDataVersion);
    }

    /**
     * Saves the requests, posts the create-request notification of the push (if the fetch came
     * from one), then refreshes the counts. An exception in any step skips the steps after it.
     */
    private void processGetRequestsResponse(PendingRequestResponse pendingRequestResponse, PushResponse pushresponse) {
        // pendingRequestResponse is null when the fetch ended in the error_410 response, and
        // saveRequests still receives it.
        DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
        try {
            dbAdapter.saveRequests(pendingRequestResponse);
            if (pushresponse != null)
                generateNotification(getApplicationContext(), GCMUtil.CREATE_REQUEST_CODE, pushresponse);
            invokeRequestCountTask();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Routes TalroraAsyncTask results: type 9 is connections and type 16 is pending requests.
     */
    public class ConnectionTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

        private RelativeLayout progress;

        /**
         * This is the push that started the pending-requests fetch. It is null for connection
         * fetches and for the refetch after an accepted request.
         */
        private PushResponse pushresponse;

        public ConnectionTaskListener() {

        }

        public ConnectionTaskListener(PushResponse pushresponse) {
            this.pushresponse = pushresponse;
        }

        public void onTaskBegin(int requestType) {
            super.onTaskBegin(requestType);

        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask, Object[] param, int requestType, boolean isSuccess, Object result) {
            if (isSuccess) {
                switch (requestType) {

                    case TalroraAsyncTask.TASK_GET_CONNECTIONS:

                        processConnectionResponse((ConnectionResponse) result);
                        break;
                    case TalroraAsyncTask.TASK_REQUESTS:
                        processGetRequestsResponse((PendingRequestResponse) result, pushresponse);
                        break;


                }
            } else {
                Response errorResponse = (Response) result;
                String serverMessage = errorResponse.serverErrorMessage;
                switch (requestType) {
                    case TalroraAsyncTask.TASK_REQUESTS:
                        // A failed request fetch whose server message matches the error_410 string
                        // is still processed with a null response. This path can still post the
                        // notification and refresh the counts. Other failures, including failed
                        // connection fetches, are dropped.
                        if (serverMessage != null && serverMessage.equalsIgnoreCase(getString(com.talrora.activity.R.string.error_410))) {
                            processGetRequestsResponse(null, pushresponse);
                        }
                        break;
                }
            }
        }

    }
}
