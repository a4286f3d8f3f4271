/*
 * Ties an XMPP chat connection to this activity's lifecycle and forwards chat, network, push and
 * count events to whichever fragment is showing. onCreate registers receivers for connectivity,
 * incoming chat and screen on/off. onResume opens a new connection and reports the app as active.
 * onPause, back at the root and onUserLeaveHint disconnect or leave the group room and report it
 * inactive. The chat client's callbacks update the static flags isConnecting and isJoined and a
 * reconnect counter, then pass the status to OneToOneChat or ChatRoom fragments on the UI thread.
 * Incoming messages are saved through DBAdapter, notified and counted in a badge, and server
 * requests run as async tasks on the thread pool executor.
 */
package com.talrora.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.account.Profile;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.authentication.Logout;
import com.talrora.customviews.MaterialDialog;
import com.talrora.db.DBAdapter;
import com.talrora.listeners.ChatMessageReceiver;
import com.talrora.listeners.NetworkChangeReceiver;
import com.talrora.listeners.UpdateReceiver;
import com.talrora.service.ScreenReceiver;
import com.talrora.util.BaseActivity;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.AppActiveRequest;
import com.talrora.vo.ChatDetails;
import com.talrora.vo.ChatRoomActiveRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MessageStartRequest;
import com.talrora.vo.Response;
import com.talrora.vo.UnblockUserRequest;
import com.talrora.vo.User;
import com.zalvirel.xmpp.client.RVSXMPPChatClient;
import com.zalvirel.xmpp.client.listeners.ProcessListener;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class ChatBaseActivity extends BaseActivity implements
        PingFailedListener, ProcessListener,
        ChatMessageReceiver.ChatReceiverListener, NetworkChangeReceiver.NetworkStateReceiverListener,
        UpdateReceiver.UpdateListener {

    /**
     * Built with this activity as its listener in registerChatReceiver and unregistered in
     * onDestroy.
     */
    private ChatMessageReceiver chatMessageReceiver;
    private NetworkChangeReceiver networkChangeReceiver;
    private BroadcastReceiver screenReceiver;
    /**
     * Holds the crouton built for the latest push or chat room message; each new push replaces it.
     */
    private Crouton pushCrouton;
    /**
     * Built once in onCreate with infinite duration. networkUnavailable shows it and
     * networkAvailable cancels it.
     */
    private Crouton networkCrouton;
    /**
     * Replaced by a new client each time initChatConnection gets past its guard; null until the
     * first attempt.
     */
    public RVSXMPPChatClient chatClient;
    Bundle savedInstance;
    /**
     * Static, so every activity that extends this class shares it. When it is set and a client
     * exists, initChatConnection skips starting another connection.
     */
    public static boolean isConnecting = false;
    /**
     * True only between onResume and onPause of an instance of this class.
     */
    public static boolean isActive = false;
    /**
     * Caps automatic reconnects from onChatServerDisconnected at 10. onChatServerConnected and
     * networkAvailable reset it.
     */
    private int reconnectCount = 0;
    /**
     * Whether the user is in the group room. onChatServerConnected rejoins while it is set, and
     * leaveRoom clears it.
     */
    public static boolean isJoined = false;
    /**
     * Last participant count received while joined, kept as the string from the broadcast.
     */
    public static String roomOccupantCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited fragmentManager is what onKeyDown queries for the back stack depth.
        fragmentManager = getFragmentManager();
        registerNetworkReceiver();
        registerChatReceiver();
        // Has an empty title, so crouton hides its first text line and shows only the subtitle.
        networkCrouton = crouton("", "NO NETWORK AVAILABLE",
                Color.parseColor("#CC000000"), true);
        // Clears a flag that another instance may have left set, so the first onResume can start a
        // connection.
        isConnecting = false;
        // One receiver gets both screen-on and screen-off broadcasts through this single filter.
        IntentFilter filter =new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction( android.content.Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver,filter);
    }

    private void disconnectChatServer() {

        // Sets the flag before disconnecting. While it stays set with a client present,
        // initChatConnection starts nothing new; onLogoutProcess, networkAvailable and
        // onChatServerDisconnected clear it again.
        isConnecting = true;
        if (chatClient != null) {
            chatClient.disconnect(this);
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app through a user action drops group membership first, then tells the
        // server the user is no longer active.
        if (isJoined) {
            leaveRoom();
        }
        initAppActive("N");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with no fragments stacked leaves the activity; otherwise it pops only the top
            // fragment.
            int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount == 0) {
                if (isJoined) {
                    leaveRoom();
                }
                initAppActive("N");
                // Runs after the room is left and inactivity is reported, so both requests go out
                // before the activity finishes.
                super.onBackPressed();
            } else {
                popBackstack();
            }
            // Returns true so the system does not handle the back key a second time.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILog.d("Test", "onPause():ChatBaseActivity");
        isActive = false;
        // Also hides the network banner, which would otherwise stay because its duration is
        // infinite.
        Crouton.cancelAllCroutons();
        disconnectChatServer();
        if (ScreenReceiver.wasScreenOn)
        {
            System.out.println("SCREEN TURNED OFF");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (chatClient != null) {
            // Resets the old client's own connecting flag before initChatConnection decides
            // whether to replace it.
            chatClient.setConnectingStatus(false);
        }
        initChatConnection();
        initAppActive("Y");
    }

    @Override
    protected void initActionBar() {
    }

    protected void registerNetworkReceiver() {

        networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.addListener(this);
        // Connectivity changes arrive as networkAvailable and networkUnavailable calls on this
        // activity.
        registerReceiver(networkChangeReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void registerChatReceiver() {

        chatMessageReceiver = new ChatMessageReceiver(this);
        // Only broadcasts with this exact action string reach chatMessageReceiver.
        registerReceiver(chatMessageReceiver, new IntentFilter(
                "com.zalvirel.xmpp.chat.RECIEVED"));
    }

    public void initChatConnection() {
        if (chatClient != null) {
        }
        // Starts a connection when no client exists or no attempt is in progress. For example,
        // networkAvailable clears isConnecting first, so its call here always gets through.
        if (chatClient == null || !isConnecting) {
            // Tears down the previous client before a new one replaces it in chatClient.
            disconnectChatServer();
            DBAdapter adapter = new DBAdapter(this);
            try {

                // If no login row exists, the next line throws, the catch clears isConnecting and
                // the next trigger retries.
                LoginResponse loginDetails = adapter.getLoginDetails();
                // Stores the chat id that onChatReceived and getUsername read back later.
                PreferenceUtil.setUserChatId(this, loginDetails.userChatId);
                chatClient = new RVSXMPPChatClient(this, this);
                isConnecting = true;
                // Port 5222 is the standard XMPP client port. The user's chat id and stored
                // password are the login.
                chatClient.connect("chat-lb.example", 5222,
                        "instapeerchat", loginDetails.userChatId,
                        loginDetails.password);

            } catch (Exception e) {
                e.printStackTrace();
                isConnecting = false;
            }

        }

    }

    @Override
    public void pingFailed() {
        // Tells the visible chat fragment the link is down before trying to reconnect;
        // initChatConnection may skip the attempt if one is already running.
        setConnectionStatus();
        initChatConnection();

    }

    @Override
    public void networkAvailable() {
        networkCrouton.cancel();
        // Clears the flag and counter so the attempt below starts fresh, whatever happened while
        // offline.
        isConnecting = false;
        reconnectCount = 0;
        initChatConnection();

    }

    @Override
    public void networkUnavailable() {

        networkCrouton.show();
        // Only shows the banner and notifies fragments; reconnecting waits for networkAvailable.
        setConnectionStatus();
    }

    public void closeNotification(View view) {
        networkCrouton.cancel();
    }

    private void setConnectionStatus() {
        // Reads the fragment on the calling thread, which may be a chat client callback thread,
        // then posts the UI update with runOnUiThread.
        final BaseFragment fragment = getFragment();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only OneToOneChat and ChatRoom react; any other visible fragment gets no status
                // change.
                if (fragment instanceof OneToOneChat) {
                    ((OneToOneChat) fragment).onChatServerDisconnected();
                } else if (fragment instanceof ChatRoom) {
                    ((ChatRoom) fragment).onChatServerDisconnected();
                }
            }
        });

    }

    private void resetConnectionStatus() {
        final BaseFragment fragment = getFragment();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The same dispatch as setConnectionStatus, but signalling that the connection is
                // back.
                if (fragment instanceof OneToOneChat) {
                    ((OneToOneChat) fragment).onChatServerConnected();
                } else if (fragment instanceof ChatRoom) {
                    ((ChatRoom) fragment).onChatServerConnected();
                }
            }
        });

    }

    private boolean isUserAvailable() {
        if (chatClient != null) {
            XMPPConnection connection = chatClient.getConnection();
            // Returns true only when a client exists, its connection is both connected and
            // authenticated, and the ping succeeds.
            if (connection != null && connection.isConnected()
                    && connection.isAuthenticated()) {
                PingManager pingManager = PingManager.getInstanceFor(connection);
                try {
                    // pingMyServer sends a ping and waits for the server's reply, so this call
                    // costs a network round trip.
                    return pingManager.pingMyServer();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void onLogoutProcess(Exception error) {
        ILog.e("Logged out from chat server: " + error);
        setConnectionStatus();
        // Clears the flag so the next resume, ping failure or network change can start a new
        // connection.
        isConnecting = false;
    }

    public boolean isChatServerConnected() {
        return isUserAvailable();

    }

    @Override
    public void onChatServerConnected() {
        // A successful connection restarts the reconnect budget used by onChatServerDisconnected.
        reconnectCount = 0;
        isConnecting = false;
        resetConnectionStatus();
        // Rejoins only if the user was in the group room before the connection dropped.
        if (isJoined) {
            if (chatClient != null) {
                String username = getUsername();
                try {
                    // Leaves and joins again under the nickname from getUsername, then reports the
                    // user active in the room.
                    chatClient.leaveChatRoom(username);
                    chatClient.joinChatRoom("GroupChat@conference.instapeerchat", username);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                isJoined = true;
                initChatroomActive("Y");
            }

        }

    }

    @Override
    public void onChatServerDisconnected() {
        setConnectionStatus();
        if (chatClient != null) {
            chatClient.setConnectingStatus(false);
        }
        // Example: after ten disconnects in a row with no connection between them, the count
        // reaches 10 and reconnecting stops until networkAvailable or a successful connect resets
        // it.
        if (reconnectCount < 10) {
            initChatConnection();
            reconnectCount++;
        }
        // The flag is left cleared when this callback returns, even after the call above set it,
        // so later triggers can start another attempt.
        isConnecting = false;

    }

    @Override
    public void onChatReceived(Intent intent) {
        // Counts every received chat, one-to-one or group, as an analytics event.
        trackEvent("Chats Exchanged", "Chats Exchanged", "Chats Exchanged");
        DBAdapter adapter = new DBAdapter(getApplicationContext());
        ChatDetails chatDetails = new ChatDetails();
        try {
            chatDetails.chatUserId = PreferenceUtil.getUserChatId(this);
            // Strips the domain suffix from the recipient, e.g. "abc@instapeerchat" becomes "abc".
            chatDetails.toUserId = intent.getStringExtra("chat_to").replace("@instapeerchat", "");
            // chat_time holds epoch milliseconds as a string. A missing or non-numeric value
            // throws, the catch drops the message, and the badge below still refreshes.
            chatDetails.timeInMillis = Long.valueOf(intent.getStringExtra("chat_time"));
            chatDetails.message = intent.getStringExtra("chat_message");
            chatDetails.date = Util.formatDate(
                    chatDetails.timeInMillis, "dd-MMM-yyyy");
            // Lowercases the time, so a formatted "3:05 PM" is stored as "3:05 pm".
            chatDetails.time = Util.formatDate(
                    chatDetails.timeInMillis, "h:mm a").toLowerCase();
            // Only the type "chat" is handled as one-to-one; any other type is stored as a group
            // message.
            if (intent.getStringExtra("chat_type").equals("chat")) {

                chatDetails.fromUserId = intent.getStringExtra("chat_from").replace("@instapeerchat", "");
                // A value of "N" makes initStartMessage tell the server a conversation began; on
                // success StartMessageListener stores "Y" so later messages skip the request.
                String messageStarted = adapter.getMessageStarted(chatDetails.fromUserId);
                String fromEmail = adapter.getFromEmail(chatDetails.fromUserId);
                // If the sender has no email in the local DB, the message is neither saved nor
                // notified here.
                if(fromEmail != null) {
                    if (messageStarted.equals("N")) {
                        initStartMessage(fromEmail, chatDetails.fromUserId);
                    }
                    final BaseFragment fragment = getFragment();
                    // An open one-to-one chat receives the message directly. Otherwise it is saved
                    // as unread and a notification is raised.
                    if (fragment instanceof OneToOneChat) {
                        ((OneToOneChat) fragment).onChatMessageReceived(chatDetails);
                    } else {
                        chatDetails.readStatus = ChatConstants.UNREAD_STATUS;
                        adapter.saveChatDetails(chatDetails);
                        setNotification(chatDetails);

                    }
                    // Refreshes the Messages list after the save above so the new unread entry
                    // appears.
                    if(fragment instanceof  Messages){
                        ((Messages) fragment).refreshList();
                    }
                }
               
            } else {
                final BaseFragment fragment = getFragment();
                // With the room open, the message is saved as read and the user's group messages
                // are updated; otherwise it is saved as unread.
                if (fragment instanceof ChatRoom) {
                    DBAdapter dbAdapter = new DBAdapter(this);
                    chatDetails.readStatus = ChatConstants.READ_STATUS;
                    dbAdapter.updateGroupMessageStatus(PreferenceUtil.getUserChatId(this));
                } else {
                    chatDetails.readStatus = ChatConstants.UNREAD_STATUS;
                }
                // Unlike one-to-one senders, the group sender keeps its full chat_from value with
                // no suffix removed.
                chatDetails.fromUserId = intent.getStringExtra("chat_from");
                adapter.saveGroupChatDetails(chatDetails);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if storing failed above. The badge shows the unread count for the user's chat
        // id, and a count of 0 or a failed query hides it.
        final TextView chatCount = (TextView) findViewById(R.id.messages_count);
        DBAdapter dbAdapter = new DBAdapter(this);
        int count = 0;
        try {
            count = dbAdapter.getUnReadMsgCount(chatDetails.chatUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count != 0) {
            chatCount.setVisibility(View.VISIBLE);
            chatCount.setText(String.valueOf(count));
        } else {
            chatCount.setVisibility(View.GONE);
        }
    }

    public Crouton crouton(String titletext, String subtitletext, int color,
                           Boolean closable) {
        // The inflated view is attached to base_container, so the current layout must have that id
        // for the crouton to be shown.
        View view = getLayoutInflater().inflate(R.layout.crouton_layout, null);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.base_container);
        TextView textView11 = (TextView) view.findViewById(R.id.textView11);
        TextView text = (TextView) view.findViewById(R.id.text);
        Button button = (Button) view.findViewById(R.id.button);

        RelativeLayout relativeLayout = (RelativeLayout) view
                .findViewById(R.id.toast_layout_crouton);

        relativeLayout.setBackgroundColor(color);

        textView11.setText(subtitletext);
        // An empty title hides the title line, leaving only the subtitle.
        if (titletext.equals("")) {
            text.setVisibility(View.GONE);
        }
        text.setText(titletext);

        // With infinite duration, the crouton stays until its close button, an explicit cancel or
        // cancelAllCroutons removes it.
        final Crouton crouton = Crouton
                .make(this, view, layout)
                .setConfiguration(
                        new Configuration.Builder().setDuration(
                                Configuration.DURATION_INFINITE).build());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crouton.cancel();
            }
        });

        return crouton;
    }

    public void cancelNotification(int id) {
        NotificationManager nMgr = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(id);
    }

    /**
     * Builds one inbox-style notification under CHAT_NOTIFICATION_ID, so each call replaces the
     * previous one.
     */
    public void setNotification(ChatDetails chatDetails) {
        List<ChatDetails> chatList = null;
        int count = 0;
        int size = 0;
        int conversationCount = 0;
        String chatMessage = "";
        String summaryText = "";
        List<String> chatIdList = null;
        DBAdapter adapter = new DBAdapter(this);
        try {

            // If either query throws, chatList stays null and count stays 0, which leaves the text
            // and summary empty.
            chatList = adapter.getUnReadMessages(chatDetails.chatUserId);
            count = adapter.getUnReadMsgCount(chatDetails.chatUserId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getString(com.rv.restclient.R.string.app_name));

        if (chatList != null && chatList.size() > 0) {

            chatIdList = new ArrayList<String>();
            // Seeds the list with the current sender so that sender counts as a conversation
            // before the loop runs.
            chatIdList.add(chatDetails.fromUserId);

            for (ChatDetails chat : chatList) {
                // At most five lines are added; with seven unread messages, only the first five
                // appear in the expanded view.
                if (size < 5) {
                    inboxStyle.addLine(chat.displayName + ": " + chat.message);
                    size++;
                }

                // Collects each distinct sender once to count conversations.
                if (!chatDetails.fromUserId.equals(chat.fromUserId)
                        && !chatIdList.contains(chat.fromUserId)) {
                    chatIdList.add(chat.fromUserId);
                }
            }

        }
        // When the list was loaded, its size replaces the DB count.
        if (chatList != null) {
            count = chatList.size();
        }
        // Example: three unread messages from A, A and B, with A the current sender, give
        // chatIdList [A, B]. The title reads "3 New Messages" and the summary "3 new messages from
        // 2 conversations."
        if (count == 1) {
            chatMessage = 1 + " New Message";
            summaryText = 1 + " new message";
            conversationCount = 1;
        } else if (count > 1) {
            chatMessage = count + " New Messages";
            if (chatIdList != null) {
                conversationCount = chatIdList.size();
                if (conversationCount == 1) {
                    summaryText = count + " new messages";
                } else if (conversationCount > 1) {
                    summaryText = count + " new messages from "
                            + conversationCount + " conversations.";
                }
            }
        }
        inboxStyle.setSummaryText(summaryText);
        Intent resultIntent = new Intent(this, HomeContainer.class);
        resultIntent.putExtra("Chat", true);

        // CLEAR_TOP plus NEW_TASK lets the notification reuse an existing HomeContainer instead of
        // stacking another one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The sender's id is added only when all unread messages come from one conversation.
        if (conversationCount == 1) {
            resultIntent.putExtra("user_chat_id", chatDetails.fromUserId);
        }

        // FLAG_CANCEL_CURRENT cancels the earlier pending intent, so the new extras take effect.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(com.rv.restclient.R.drawable.ic_launcher)
                .setContentTitle(getString(com.rv.restclient.R.string.app_name))
                .setContentText(chatMessage).setContentIntent(pIntent)
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX);

        mNotifyBuilder.setStyle(inboxStyle);

        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(ChatConstants.CHAT_NOTIFICATION_ID, mNotifyBuilder.build());

    }

    @SuppressWarnings("rawtypes")
    public class StartMessageListener extends
            TalroraAsyncTask.TalroraAsyncTaskListener {
        String toUserId;

        public StartMessageListener(String toUserId) {
            this.toUserId = toUserId;
        }

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask,
                                   Object[] params, int source, boolean isSuccess, Object result) {

            if (isSuccess) {
                switch (source) {
                    // start-message task
                    case TalroraAsyncTask.TASK_STARTMESSAGE:
                        DBAdapter adapter = new DBAdapter(ChatBaseActivity.this);
                        try {
                            // Storing "Y" stops onChatReceived from sending another start-message
                            // request for this user.
                            adapter.updateMessageStarted(toUserId, "Y");
                            BaseFragment fragment = getFragment();
                            // The list is refreshed because the started flag for this user has
                            // just changed.
                            if(fragment instanceof  Messages){
                                ((Messages) fragment).refreshList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    default:
                        break;
                }
            } else {
                String msg = ((Response) result).serverErrorMessage;

            }

        }
    }

    private void initStartMessage(String targetEmail, String toUserID) {
        MessageStartRequest messageStartRequest = new MessageStartRequest();
        // Sends the user's own username, the sender's email as target and the session key, with
        // the started flag set to "Y".
        messageStartRequest.userName = PreferenceUtil.getUsername(this);
        messageStartRequest.targetUserName = targetEmail;
        messageStartRequest.sessionKey = PreferenceUtil.getSessionKey(this);
        messageStartRequest.messageStarted = "Y";
        invokeStartMessage(messageStartRequest, toUserID);
    }

    private void initAppActive(String status) {
        AppActiveRequest appActiveRequest = new AppActiveRequest();
        appActiveRequest.userName = PreferenceUtil.getUsername(this);
        // status is "Y" from onResume and "N" when leaving through back, a user leave hint or
        // nothing stacked.
        appActiveRequest.isUserActiveInApp = status;
        appActiveRequest.sessionKey = PreferenceUtil.getSessionKey(this);
        invokeInitApp(appActiveRequest);


    }

    private void initChatroomActive(String status) {
        ChatRoomActiveRequest chatRoomActiveRequest = new ChatRoomActiveRequest();
        chatRoomActiveRequest.userName = PreferenceUtil.getUsername(this);
        // "Y" is sent after rejoining in onChatServerConnected and "N" from leaveRoom.
        chatRoomActiveRequest.isActiveInChatRoom = status;
        chatRoomActiveRequest.sessionKey = PreferenceUtil.getSessionKey(this);
        invokeChatroomActive(chatRoomActiveRequest);
    }

    private void invokeStartMessage(MessageStartRequest messageStartRequest, String toUserID) {

        TalroraAsyncTask startMessageAsyncTask = new TalroraAsyncTask(
                this, TalroraAsyncTask.TASK_STARTMESSAGE,new StartMessageListener(toUserID));

        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        startMessageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                messageStartRequest);

    }

    private void invokeInitApp(AppActiveRequest appActiveRequest) {

        // Nothing is sent unless the stored login status is true.
        if (PreferenceUtil.getLoginStatus(this)) {
            TalroraAsyncTask initAppTask = new TalroraAsyncTask(
                    this, TalroraAsyncTask.TASK_APP_ACTIVE,new StartMessageListener(null));
            initAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    appActiveRequest);
        }
    }

    private void invokeChatroomActive(ChatRoomActiveRequest chatRoomActiveRequest) {

        // Like invokeInitApp, this sends only while logged in.
        if (PreferenceUtil.getLoginStatus(this)) {
            TalroraAsyncTask initAppTask = new TalroraAsyncTask(
                    this, TalroraAsyncTask.TASK_IS_ACTIVE_INCHATROOM,new StartMessageListener(null));
            initAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    chatRoomActiveRequest);
        }
    }

    @SuppressWarnings("rawtypes")
    public class DeclineRequestTaskListener extends
            TalroraAsyncTask.TalroraAsyncTaskListener {

        private RelativeLayout progress;

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            progress = (RelativeLayout) findViewById(R.id.progress_bar_layout);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask,
                                   Object[] params, int source, boolean isSuccess, Object result) {

            progress.setVisibility(View.GONE);
            if (isSuccess) {
                switch (source) {
                    // decline-connection task
                    case TalroraAsyncTask.TASK_DECLINE_REQUEST:
                        // The task's success result is handled as the request object, and its
                        // targetUserName selects the local row to delete.
                        processDeclineRequestResponse((UnblockUserRequest) result);
                        break;


                }
            } else {
                String msg = ((Response) result).serverErrorMessage;
                // On failure, the server's error message is shown to the user.
                showErrorToast(msg);

            }
        }

    }

    private void invokeDeclineRequestTask(String targetUserName) {

        String userName = PreferenceUtil.getUsername(this);
        String sessionKey = PreferenceUtil.getSessionKey(this);
        // The decline request uses the UnblockUserRequest shape: own username, target username and
        // session key.
        UnblockUserRequest declineConnectionRequest = new UnblockUserRequest();
        declineConnectionRequest.userName = userName;
        declineConnectionRequest.targetUserName = targetUserName;
        declineConnectionRequest.sessionKey = sessionKey;

        TalroraAsyncTask declineRequestAsyncTask = new TalroraAsyncTask(
                this, TalroraAsyncTask.TASK_DECLINE_REQUEST,
                new DeclineRequestTaskListener());
        declineRequestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                declineConnectionRequest);

    }

    @Override
    public void onCountChanged() {
        // Counts are stored as strings, and the literal "0" hides the matching badge.
        String msgCount = PreferenceUtil.getRequestCount(this, "messageCount");
        String reqCount = PreferenceUtil.getRequestCount(this, "requestCount");

        if (!msgCount.equals("0")) {

            getInboxCountText().setVisibility(View.VISIBLE);
            getInboxCountText().setText(msgCount);

        } else {
            getInboxCountText().setVisibility(View.GONE);
        }

        if (!reqCount.equals("0")) {

            getReqCountText().setVisibility(View.VISIBLE);
            getReqCountText().setText(reqCount);

        } else {
            getReqCountText().setVisibility(View.GONE);
        }
    }

    @Override
    public void onLogout(String displayMessage) {
        Logout logout = new Logout(this);
        // Hands the message to Logout, which runs the logout task.
        logout.invokeLogoutTask(true, displayMessage);
    }

    @Override
    public void onPushReceived(Intent intent) {
        final DBAdapter adapter = new DBAdapter(this);
        // Clears any visible crouton, including the network banner, before showing a new alert.
        Crouton.cancelAllCroutons();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            final String message = intent.getStringExtra("message");
            final String from = intent.getStringExtra("from");

            // Type "1" opens a dialog naming the requester from the local DB. If that lookup
            // throws, the catch below skips the dialog.
            if (type.equalsIgnoreCase("1")) {
                final MaterialDialog dialog = new MaterialDialog(this);
                try {
                    dialog.setTitle("Connection Request")
                            .setMessage("You have a connection request from " + adapter.getReqName(from))
                            .setNegativeButton("View Profile", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Profile profile = new Profile();

                                    Bundle bundle = new Bundle();
                                    final String username = from;
                                    String bookmark = null;
                                    // The profile opens with a match percentage of "0" and a
                                    // pending_request action. bookmark stays null if its lookup
                                    // fails.
                                    final String match = "0";
                                    try {
                                        bookmark = adapter.getBookmarkStatus(from);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    bundle.putString("button_action", "pending_request");
                                    bundle.putString("username", username);
                                    bundle.putString("bookmark", bookmark);
                                    bundle.putString("matches_percentage", match);
                                    profile.setArguments(bundle);

                                    startFragmentWithoutAnimation(profile, "Profile", true);
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton("Delete Request", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Starts the server decline. On success,
                                    // DeclineRequestTaskListener removes the request locally and
                                    // lowers the request count.
                                    invokeDeclineRequestTask(from);
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Save For Later", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only closes the dialog, so the request stays pending.
                                    dialog.dismiss();
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (type.equalsIgnoreCase("2")) {
                // Types 2, 5, 9, 11 and 12 show a closable crouton with the push message. Types 3,
                // 4, 6 and 10, and any type not listed, show nothing.
                pushCrouton = crouton("Connection Accepted", message,
                        Color.parseColor("#CC000000"), true);

                pushCrouton.show();
            }
            else if (type.equalsIgnoreCase("3") || type.equalsIgnoreCase("4")) {
                // no in-app alert for these push types
            }
            else if (type.equalsIgnoreCase("5")) {
                pushCrouton = crouton("Talrora", message,
                        Color.parseColor("#ff359ff2"), true);

                pushCrouton.show();
            }
            else if(type.equalsIgnoreCase("6"))
            {
            }
            else if(type.equalsIgnoreCase("7")){
                final MaterialDialog dialog = new MaterialDialog(this);
                // Types 7 and 8 both show the message in a dialog with a single OK button.
                dialog.setTitle("Talrora").setMessage(message).setNegativeButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
            }
            else if(type.equalsIgnoreCase("8")){
                final MaterialDialog dialog = new MaterialDialog(this);
                dialog.setTitle("Talrora").setMessage(message).setNegativeButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
            }
            else if(type.equalsIgnoreCase("9")){
                pushCrouton = crouton("Talrora", message, Color.parseColor("#CC000000"), true);
                pushCrouton.show();
            }
            else if(type.equalsIgnoreCase("10")){
            }
            else if(type.equalsIgnoreCase("11")){
                pushCrouton = crouton("Talrora", message,
                        Color.parseColor("#ff359ff2"), true);
                pushCrouton.show();
            }
            else if(type.equalsIgnoreCase("12")){
                pushCrouton = crouton("Talrora", message,
                        Color.parseColor("#ff359ff2"), true);
                pushCrouton.show();
            }

        }
    }

    @Override
    public void onChatRoomPushReceived(Intent intent) {

        if (intent != null) {

            String message = intent.getStringExtra("message");
            // The crouton needs a non-null intent, but the ChatRoom update below runs either way.
            pushCrouton = crouton("Talrora", message,
                    Color.parseColor("#CC000000"), true);
            pushCrouton.show();

        }
        BaseFragment fragment = getFragment();
        if (fragment instanceof ChatRoom) {
            ((ChatRoom) fragment).setChatroomAvailable(this);
        }
    }

    @Override
    public void onChatRoomParticipantCountChanged(Intent intent) {
        // Counts that arrive while not joined are ignored and leave roomOccupantCount unchanged.
        if (intent != null && isJoined) {

            String count = intent.getStringExtra("count");
            // Stored statically so the count stays readable after this broadcast has been handled.
            roomOccupantCount = count;
            BaseFragment fragment = getFragment();
            if (fragment instanceof ChatRoom) {
                ((ChatRoom) fragment).onChatRoomParticipantCountChanged(count);
            }

        }

    }

    @Override
    public void onChatRoomJoined() {
        // Forwarded only when ChatRoom is the visible fragment; otherwise the event is dropped.
        BaseFragment fragment = getFragment();
        if (fragment instanceof ChatRoom) {
            ((ChatRoom) fragment).onChatRoomJoined();
        }
    }

    @Override
    public void onChatRoomJoinFailed() {
        BaseFragment fragment = getFragment();
        if (fragment instanceof ChatRoom) {
            ((ChatRoom) fragment).onChatRoomJoinFailed();
        }
    }

    private void processDeclineRequestResponse(UnblockUserRequest declineConnectionRequest) {
        DBAdapter dbAdapter = new DBAdapter(this);
        try {
            // Removes the pending request locally, then lowers the stored count. A failure in
            // either step is caught below.
            dbAdapter.deletePendingRequest(declineConnectionRequest.targetUserName);
            changeCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void changeCount() {
        String reqCount = PreferenceUtil.getRequestCount(this, "requestCount");
        if (reqCount != null) {
            // Example: a stored "3" becomes "2", and a COUNTUPDATED broadcast with isCountUpdated
            // true is sent. At "0" nothing changes. A non-numeric value throws into the caller's
            // catch.
            int reqcount = Integer.parseInt(reqCount);
            if (reqcount != 0) {
                reqcount--;
                PreferenceUtil.setRequestCount(this, "requestCount", reqcount + "");
                Intent i = new Intent();
                i.setAction("com.talrora.activity.COUNTUPDATED");

                i.putExtra("isCountUpdated", true);
                sendBroadcast(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three receivers registered in onCreate, one for one.
        unregisterReceiver(chatMessageReceiver);
        unregisterReceiver(networkChangeReceiver);
        unregisterReceiver(screenReceiver);
    }

    private void leaveRoom() {
        String username = getUsername();
        try {
            if (chatClient != null) {
                // Leaves under the same nickname used to join. isJoined is cleared and "N" is
                // reported even if the leave throws.
                chatClient.leaveChatRoom(username);
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        isJoined = false;
        initChatroomActive("N");
    }

    private String getUsername() {

        // Returns an empty string when the login lookup fails. Otherwise it returns the display
        // name, the marker "chatId:" and the stored chat id.
        LoginResponse loginResponse = null;
        DBAdapter adapter = new DBAdapter(this);
        try {
            loginResponse = adapter.getLoginDetails(PreferenceUtil.getUsername(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String username = "";
        // The same nickname as ChatRoom's: no last initial for an empty last name
        if (loginResponse != null) {
            username = Util.getDisplayName(loginResponse.firstName, loginResponse.lastName) + "chatId:" + PreferenceUtil.getUserChatId(this);
        }
        return username;

    }

    public void simulateChat() {
        // Logs in every user from User.getUserChatList, each with its own client, none of which is
        // stored in chatClient.
        ArrayList<User> userList = User.getUserChatList();
        for (User user : userList) {
            simulateChatLogin(user.username, user.password);
        }

    }

    public void simulateChatLogin(final String username, final String password) {
        final RVSXMPPChatClient rvsChatClient = new RVSXMPPChatClient(this,
                this);
        rvsChatClient.connect("chat-lb.example", 5222,
                "instapeerchat", username, password);
        // The Handler is bound to the calling thread's looper. After 5000 ms it tries to join the
        // group room, and a connection that is not up by then throws NotConnectedException, which
        // is caught.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    rvsChatClient.joinChatRoom("GroupChat@conference.instapeerchat", username);
                    showErrorToast("Joined ChatRoom " + username);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }, 5000);

    }

}
