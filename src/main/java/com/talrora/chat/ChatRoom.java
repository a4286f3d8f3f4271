/*
 * Shows the group chat room as a fragment. It pages stored group messages from a content provider
 * through a CursorLoader into a bottom-anchored RecyclerView and sends new messages through the
 * host activity's chat client. Join state lives in the static flag ChatBaseActivity.isJoined,
 * which the first menu item title ("JOIN"/"LEAVE") and the toolbar subtitle mirror. A server
 * room-status request runs before joining, and its type string decides what the completion does.
 * Joining and leaving each report "Y" or "N" to the server. Room nicknames and stored sender ids
 * share the "<name>chatId:<chat id>" form, and the list uses that form to tell the user's own
 * messages from others'.
 */
package com.talrora.chat;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.account.Profile;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.customviews.MaterialDialog;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.ChatDetails;
import com.talrora.vo.ChatRoomActiveRequest;
import com.talrora.vo.ChatRoomRequest;
import com.talrora.vo.ChatRoomResponse;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.Response;
import com.talrora.vo.UserDetailsRequest;
import com.talrora.vo.UserDetailsResponse;

import org.jivesoftware.smack.SmackException;

public class ChatRoom extends BaseFragment implements ChatConstants, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private View view;
    private ChatListAdapter chatAdapter;
    /**
     * Holds the user's own chat id, used in both loader queries and to spot own messages, plus an
     * optional target id taken from the fragment arguments.
     */
    private ChatDetails chatDetails;
    /**
     * Saved in onCreateOptionsMenu and null before that, so most methods check it before touching
     * item 0.
     */
    private Menu menu;
    private ChatBaseActivity chatBaseActivity;
    /**
     * Assigned in each listener's onTaskBegin, so onTaskComplete relies on onTaskBegin having run
     * first for the same task.
     */
    private RelativeLayout progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.chat_room, container, false);
        // Without this call onCreateOptionsMenu is never invoked, menu stays null, and the
        // join/leave item never appears.
        setHasOptionsMenu(true);
        initView();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_join_leave:
                // The join/leave action works only while the chat server is connected; otherwise
                // it shows an error and starts a reconnect, leaving the menu and the flag as they
                // were.
                if (chatBaseActivity.isChatServerConnected()) {
                    // When joined, leaving needs a YES in the dialog. When not joined, a
                    // "chatroom_join" status check runs, and its listener joins only if the server
                    // reports the room as available.
                    if (ChatBaseActivity.isJoined) {
                        final MaterialDialog dialog = new MaterialDialog(baseActivity);

                        dialog.setTitle("Talrora")
                                .setMessage(getResources().getString(R.string.chatroom_leave))
                                .setPositiveButton("YES", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        leaveRoom();
                                    }
                                })
                                .setNegativeButton("NO", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        initChatRoomStatus("chatroom_join");

                    }
                } else {
                    showErrorToast(getResources().getString(R.string.chatroom_connection_error));
                    onChatServerDisconnected();
                    chatBaseActivity.initChatConnection();
                }

                break;
        }
        // Every item, handled or not, still goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chatroom, menu);
        this.menu = menu;
        // The title comes from the static flag because the menu can be built after a join already
        // happened, for example when the fragment is recreated.
        if (!ChatBaseActivity.isJoined) {
            menu.getItem(0).setTitle("JOIN");
            setToolbarSubTitle("");
        } else {
            menu.getItem(0).setTitle("LEAVE");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving here also reports "N" to the server and clears the flag whenever the chat client
        // exists.
        if (ChatBaseActivity.isJoined) {
            leaveRoom();
        }
    }

    @Override
    protected boolean showUpButton() {
        return false;
    }

    private void initView() {

        setToolbarSubTitle("");
        // The status check runs asynchronously. With "chatroom_getroomstatus", a success rejoins
        // only if the static flag already says joined.
        initChatRoomStatus("chatroom_getroomstatus");

        // Requires the host activity to be a ChatBaseActivity; any other host fails here with a
        // ClassCastException.
        chatBaseActivity = (ChatBaseActivity) baseActivity;
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        getSendMsgButton().setOnClickListener(this);
        chatDetails = new ChatDetails();
        // The adapter starts without a cursor; the loader started below supplies rows through
        // onLoadFinished.
        chatAdapter = new ChatListAdapter(null);
        getRecyclerView().setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();

        chatDetails.chatUserId = PreferenceUtil.getUserChatId(baseActivity);

        Bundle bundle = getArguments();
        String title = "Chat Room";

        if (bundle != null) {
            // Without arguments the target id stays unset.
            chatDetails.toUserId = bundle.getString("user_chat_id");
        }

        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // With DESC ordering the newest message is row 0. Reverse layout draws row 0 at the
        // bottom, so the newest message sits at the bottom and position 0 always means "newest".
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        getRecyclerView().setLayoutManager(layoutManager);

        setChatToolbar(title, chatDetails.onlineStatus, null);
        // A missing connection here only starts a reconnect; onChatServerConnected rejoins later
        // if the flag is set.
        if (!chatBaseActivity.isChatServerConnected()) {
            onChatServerDisconnected();
            chatBaseActivity.initChatConnection();
        }

        Bundle chatBundle = new Bundle();
        // The first load asks for BASE_CHAT_LIMIT rows. Later pages come from the "load more"
        // header, which restarts this loader with a larger limit.
        chatBundle.putInt("chat_limit", BASE_CHAT_LIMIT);
        getLoaderManager().initLoader(CHAT_GROUP_LOADER, chatBundle, this);

        getMsgTxt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll to the newest message is posted 200 ms after a tap on the input field
                // rather than run at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecyclerView().smoothScrollToPosition(0);
                    }
                }, 200);
            }
        });
    }


    /**
     * Each of these helpers looks the view up again from the root view, so they work only after
     * onCreateView has set it.
     */
    private RecyclerView getRecyclerView() {
        return (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    private RelativeLayout getGreylayout() {
        return (RelativeLayout) view.findViewById(R.id.layout_greyoverlay);
    }

    private ImageButton getSendMsgButton() {
        return (ImageButton) view.findViewById(R.id.send_btn);
    }

    private EditText getMsgTxt() {
        return (EditText) view.findViewById(R.id.message);
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.send_btn:
                sendChatMessage();
                break;
        }
    }

    /**
     * Called after a reconnect; it restores room membership only if the user was joined.
     */
    public void onChatServerConnected() {
        if (ChatBaseActivity.isJoined)
            joinRoom();
    }

    public void onChatServerDisconnected() {
    }

    /**
     * Blank input does nothing. While not joined, the user is asked to join instead. After a send
     * attempt, a "chatroom_sendmessage" status check runs even if the send threw, because each
     * exception is caught inside its branch.
     */
    private void sendChatMessage() {

        String msg = Util.getText(getMsgTxt());
        if (!TextUtils.isEmpty(msg)) {
            if (ChatBaseActivity.isJoined) {
                try {
                    // When disconnected, the reconnect is started and the send is still tried
                    // straight away. A NotConnectedException from that attempt is printed and the
                    // text stays in the field.
                    if (!chatBaseActivity.isChatServerConnected()) {
                        onChatServerDisconnected();
                        chatBaseActivity.initChatConnection();
                        try {
                            chatBaseActivity.chatClient.sendGroupMessage(getMsgTxt().getText().toString());
                            // The field is cleared only after sendGroupMessage returns without
                            // throwing, so a failed send keeps the typed text.
                            getMsgTxt().setText("");
                            getRecyclerView().smoothScrollToPosition(0);
                            DBAdapter dbAdapter = new DBAdapter(baseActivity);
                            dbAdapter.updateGroupMessageStatus(PreferenceUtil.getUserChatId(baseActivity));
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This listener type shows no progress overlay and never rejoins, but it
                        // can still switch the screen to offline if the room is reported
                        // unavailable.
                        initChatRoomStatus("chatroom_sendmessage");
                    } else {
                        try {
                            chatBaseActivity.chatClient.sendGroupMessage(getMsgTxt().getText().toString());
                            getMsgTxt().setText("");
                            getRecyclerView().smoothScrollToPosition(0);
                            DBAdapter dbAdapter = new DBAdapter(baseActivity);
                            dbAdapter.updateGroupMessageStatus(PreferenceUtil.getUserChatId(baseActivity));
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        initChatRoomStatus("chatroom_sendmessage");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                final MaterialDialog dialog = new MaterialDialog(baseActivity);

                dialog.setTitle("Talrora")
                        .setMessage(getResources().getString(R.string.chatroom_join))
                        .setPositiveButton("YES", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Joining goes through the status check, so a YES joins only if
                                // the server reports the room available.
                                initChatRoomStatus("chatroom_join");
                            }
                        })
                        .setNegativeButton("NO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // A missing bundle or a limit of 0 falls back to 25 rows; otherwise the requested limit is
        // used, for example 60 after two "load more" pages.
        int limit = 0;
        if (bundle != null)
            limit = bundle.getInt("chat_limit");

        String selection = " ( group_chat_user_chat_id =  ?  )";
        String[] selectionArgs = new String[]{
                chatDetails.chatUserId};

        // Newest messages first, limited to the requested page size
        String sortOrder = "group_chat_time_in_millis DESC LIMIT " + (limit > 0 ? limit : 25);


        // A null projection returns every column, including the ones the adapter reads by name.
        Loader<Cursor> loader = new CursorLoader(view.getContext(), DBConstant.GROUP_CHAT_MSG_URI,
                null,
                selection,
                selectionArgs,
                sortOrder);
        return loader;
    }

    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty result leaves the adapter on its previous cursor, so a query that returns
        // nothing does not blank a list already shown.
        if (cursor != null && cursor.getCount() > 0) {

            chatAdapter.changeCursor(cursor);
            // Re-arms the unread banner so it can appear once per load.
            chatAdapter.unreadflag = true;
            // Only a first-page-sized result scrolls to the newest message. After "load more" the
            // count exceeds BASE_CHAT_LIMIT and the current scroll position is kept.
            if (cursor.getCount() <= BASE_CHAT_LIMIT)
                getRecyclerView().smoothScrollToPosition(0);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so no rows are read from a cursor the
        // loader is about to close.
        chatAdapter.swapCursor(null);
    }

    private int getChatCount() {
        // Counts every stored message for this chat id without a LIMIT, unlike the loader. Any
        // exception leaves the count at 0, which hides the "load more" header.
        int numberOfMessages = 0;

        try {
            // The stored group messages, as the loader selects them
            Cursor cursor = baseActivity.getContentResolver().query(DBConstant.GROUP_CHAT_MSG_URI, null,
                    " ( group_chat_user_chat_id =  ?  )", new String[]{chatDetails.chatUserId}, null);
            numberOfMessages = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberOfMessages;
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader releases its cursor before the views go away, and the toolbar
        // click listener is cleared along with it.
        getLoaderManager().destroyLoader(CHAT_GROUP_LOADER);
        baseActivity.toolbar.setOnClickListener(null);
        super.onDestroyView();
    }

    /**
     * The type string is passed to ChatRoomStatusListener: "chatroom_getroomstatus",
     * "chatroom_join" or "chatroom_sendmessage".
     */
    private void initChatRoomStatus(String type) {

        String userName = PreferenceUtil.getUsername(baseActivity);
        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);

        ChatRoomRequest chatRoomRequest = new ChatRoomRequest();
        chatRoomRequest.userName = userName;
        chatRoomRequest.sessionKey = sessionKey;

        invokeChatRoomStatus(chatRoomRequest, type);
    }

    private void invokeGetEmail(UserDetailsRequest userDetailsRequest) {
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_GET_USER_DETAILS,
                new GetEmailListener());
        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userDetailsRequest);
    }

    /**
     * Looks up a sender's details by chat id; GetEmailListener then opens that sender's profile.
     */
    private void initGetEmail(String chatId) {

        String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        String userName = PreferenceUtil.getUsername(baseActivity);

        UserDetailsRequest userDetailsRequest = new UserDetailsRequest();
        userDetailsRequest.userName = userName;
        userDetailsRequest.userChatId = chatId;
        userDetailsRequest.sessionKey = sessionKey;

        invokeGetEmail(userDetailsRequest);
    }

    /**
     * Shows the progress overlay while the lookup runs. On success it opens the profile; on
     * failure it shows the server error message.
     */
    public class GetEmailListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);

            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask,
                                   Object[] params, int source, boolean isSuccess,
                                   Object result) {
            progress.setVisibility(View.GONE);

            if (isSuccess) {
                populateProfile((UserDetailsResponse) result);

            } else {
                // On failure the result is expected to be a Response carrying serverErrorMessage.
                String msg = ((Response) result).serverErrorMessage;
                showErrorToast(msg);
            }
        }
    }


    /**
     * Applies a room-status result. "N" in isDeleted enables sending, and then the type decides
     * whether to join. Any other value moves the screen into the offline state.
     */
    public class ChatRoomStatusListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

        /**
         * Set once in the constructor, so each request carries its own type.
         */
        String type = null;

        public ChatRoomStatusListener(String type) {
            this.type = type;
        }

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
            progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            // Sending runs the check quietly, without the progress overlay.
            if (!type.equals("chatroom_sendmessage"))
                progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask,
                                   Object[] params, int source, boolean isSuccess,
                                   Object result) {
            progress.setVisibility(View.GONE);

            if (isSuccess) {
                ChatRoomResponse chatRoomResponse = (ChatRoomResponse) result;
                if (chatRoomResponse.isDeleted.equals("N")) {
                    getSendMsgButton().setClickable(true);

                    // After a send no join is attempted. "chatroom_getroomstatus" rejoins only if
                    // the flag is set, and "chatroom_join" always joins.
                    if (!type.equals("chatroom_sendmessage")) {

                        if (type.equals("chatroom_getroomstatus")) {
                            // The nickname returned here is not used.
                            getUsername();

                            if (ChatBaseActivity.isJoined)
                                joinRoom();
                        } else {
                            joinRoom();
                        }
                    }
                    baseActivity.setChatroomOnline();
                    getGreylayout().setVisibility(View.GONE);
                } else {
                    // Offline state: leave the room, grey out the screen, disable the join/leave
                    // item and the send button, and set the offline subtitle. setChatroomAvailable
                    // undoes these.
                    showErrorToast(getResources().getString(R.string.chatroom_disconnected));
                    leaveRoom();
                    baseActivity.setChatroomOffline();
                    getGreylayout().setVisibility(View.VISIBLE);
                    // menu is used here without a null check, so this path expects
                    // onCreateOptionsMenu to have run.
                    menu.getItem(0).setEnabled(false);
                    setToolbarSubTitle(getResources().getString(R.string.chatroom_offline_subtitle));
                    getSendMsgButton().setClickable(false);
                }
            } else {
                String msg = ((Response) result).serverErrorMessage;
                showErrorToast(msg);
            }
        }
    }

    /**
     * Builds the arguments for the Profile fragment from the looked-up user and opens it. Any
     * database exception leaves type null and blocked false, which gives "connect" and "N".
     */
    private void populateProfile(UserDetailsResponse userDetailsResponse) {

        Profile profile = new Profile();

        Bundle bundle = new Bundle();

        String username = userDetailsResponse.email;
        String connect_status = "N";
        String matches_percentage = "100";


        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        String type = null;
        boolean blocked_status = false;
        try {
            type = dbAdapter.getUserType(userDetailsResponse.userChatId);
            blocked_status = dbAdapter.getBlockedStatus(userDetailsResponse.email);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "connected" is chosen when the user has a stored type or is blocked. Only an untyped,
        // unblocked user gets "connect"; for example type null and blocked false gives "connect".
        if (type == null) {
            if (blocked_status)
                bundle.putString("button_action", "connected");
            else
                bundle.putString("button_action", "connect");
        } else
            bundle.putString("button_action", "connected");

        if (blocked_status) {
            bundle.putString("blocked_status", "Y");
        } else {
            bundle.putString("blocked_status", "N");
        }

        bundle.putString("chatid", userDetailsResponse.userChatId);
        bundle.putString("type", type);

        bundle.putString("1", "1");

        bundle.putString("username", username);
        bundle.putString("bookmark", connect_status);
        bundle.putString("matches_percentage", matches_percentage);
        bundle.putString("y", "y");

        profile.setArguments(bundle);
        baseActivity.startFragmentWithoutAnimation(profile, "Matches", true);
    }

    /**
     * Requests the chat room status from the server; the result is handled according to the given type.
     *
     * @param chatRoomRequest
     */
    private void invokeChatRoomStatus(ChatRoomRequest chatRoomRequest, String type) {
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_CHECK_CHATROOM,
                new ChatRoomStatusListener(type));
        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatRoomRequest);
    }

    /**
     * Joins the avatar base URL and a master-data value for the given avatar id. It returns null
     * if the lookup throws.
     */
    private String getImagePath(String id_avatar_image) {
        String imgUrl = null;
        DBAdapter dbAdapter = new DBAdapter(baseActivity);
        try {
            imgUrl = PreferenceUtil.getAvatarBaseUrl(baseActivity) + dbAdapter.getMasterDataTypeValue("13", id_avatar_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * Binds one row per stored message. Own messages go on the "to" side, others on the "from"
     * side with the sender's name, an unread banner and date separators.
     */
    public class ChatListAdapter extends CursorRecyclerViewAdapter<ChatListAdapter.VHItem> {

        /**
         * Lets only one unread banner show per load: the first unread row bound after
         * onLoadFinished sets this back to true.
         */
        private boolean unreadflag = true;

        public ChatListAdapter(Cursor cursor) {
            super(cursor);
        }

        /**
         * Caches every sub-view of one list row; each bind shows either the "from" or the "to"
         * layout and hides the other.
         */
        public class VHItem extends RecyclerView.ViewHolder {

            private TextView chatFromTime,
                    chatToTime,
                    chatFromMsg,
                    chatToMsg,
                    chatDate,
                    chatHeader,
                    from, unreadtext;

            private RelativeLayout dateLayout,
                    chatFromLayout,
                    chatToLayout, unreadlayout;

            public VHItem(View itemView) {
                super(itemView);

                chatFromTime = (TextView) itemView.findViewById(R.id.chat_from_time);
                chatToTime = (TextView) itemView.findViewById(R.id.chat_to_time);
                chatFromMsg = (TextView) itemView.findViewById(R.id.chat_from_msg);
                chatToMsg = (TextView) itemView.findViewById(R.id.chat_to_msg);
                chatDate = (TextView) itemView.findViewById(R.id.chat_date);
                dateLayout = (RelativeLayout) itemView.findViewById(R.id.chat_date_layout);
                chatFromLayout = (RelativeLayout) itemView.findViewById(R.id.chat_from_layout);
                chatToLayout = (RelativeLayout) itemView.findViewById(R.id.chat_to_layout);
                chatHeader = (TextView) itemView.findViewById(R.id.load_more);
                from = (TextView) itemView.findViewById(R.id.chat_from);
                unreadtext = (TextView) itemView.findViewById(R.id.unread_text);
                unreadlayout = (RelativeLayout) itemView.findViewById(R.id.unread_layout);

            }
        }

        @Override
        public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item_group, parent, false);

            return new VHItem(view);
        }

        @Override
        public void onBindViewHolderCursor(VHItem holder, final Cursor cursor, int position) {

            String chatMessage = cursor.getString(cursor.getColumnIndex("group_chat_message"));
            String chat_status = cursor.getString(cursor.getColumnIndex("group_chat_status"));
            String chatTime = cursor.getString(cursor.getColumnIndex("group_chat_time"));
            String chatFrom = cursor.getString(cursor.getColumnIndex("group_to_user_id"));
            String from = cursor.getString(cursor.getColumnIndex("group_chat_from_user_id"));
            // Sender is stored as "<display name>chatId:<chat id>"
            final String[] fromArray = from.split("chatId:", 2);
            String chatDate = null;

            // A row counts as the user's own only when the id after the marker equals their chat
            // id; rows without the marker always fall to the "from" side.
            if (fromArray.length == 2 && fromArray[1].equals(chatDetails.chatUserId)) {
                holder.chatFromLayout.setVisibility(View.GONE);
                holder.chatToMsg.setText(chatMessage);
                holder.chatToTime.setText(chatTime);
                holder.chatToLayout.setVisibility(View.VISIBLE);

                chatDate = cursor.getString(cursor.getColumnIndex("group_chat_date"));

            } else {
                holder.chatToLayout.setVisibility(View.GONE);
                holder.chatFromMsg.setText(chatMessage);
                holder.chatFromTime.setText(chatTime);
                holder.chatFromLayout.setVisibility(View.VISIBLE);
                holder.from.setText(fromArray[0]);
                chatDate = cursor.getString(cursor.getColumnIndex("group_chat_date"));
                // The banner shows a total from the database rather than a count of loaded rows.
                // If that lookup throws, the banner still shows with whatever text the holder last
                // had.
                if (chat_status != null && chat_status.equals(UNREAD_STATUS) && unreadflag) {
                    holder.unreadlayout.setVisibility(View.VISIBLE);
                    DBAdapter dbAdapter = new DBAdapter(baseActivity);
                    int count = 0;
                    try {
                        count = dbAdapter.getGrpChatMsgCount(PreferenceUtil.getUserChatId(baseActivity));
                        holder.unreadtext.setText(count + " Unread Messages");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    unreadflag = false;
                } else {
                    holder.unreadlayout.setVisibility(View.GONE);
                }
            }

            // The date layout is shown only where the date differs from the previous (older) message
            if (chatDate != null) {
                holder.chatDate.setText(Util.convertDateFormat("dd-MMM-yyyy", "EEE, MMM dd, yyyy", chatDate));

                String previousDate = null;
                // Rows are newest first, so the next row is the older neighbour. On the last row
                // moveToNext fails and leaves the cursor past the end, and moveToPrevious returns
                // it to the row being bound in either case.
                if (cursor.moveToNext()) {
                    previousDate = cursor.getString(cursor.getColumnIndex("group_chat_date"));
                }
                cursor.moveToPrevious();
                // A recycled holder may still show the header of the row it held before.
                holder.chatHeader.setVisibility(View.GONE);
                // No older neighbour means this is the oldest loaded row, so its date is always
                // shown and it is the only place the "load more" header can appear.
                if (previousDate == null) {

                    holder.dateLayout.setVisibility(View.VISIBLE);
                    // A count that is a multiple of 30 means the last page came back full, for
                    // example 30 or 60 rows. Then a "load more" header is offered, if the stored
                    // total for this chat is more than the loaded rows.
                    if (cursor.getCount() % BASE_CHAT_LIMIT == 0 && getChatCount() > cursor.getCount()) {
                        holder.chatHeader.setVisibility(View.VISIBLE);
                        holder.chatHeader.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                v.setVisibility(View.GONE);

                                Bundle bundle = new Bundle();
                                // Asks for one more page than is loaded now. For example, with
                                // BASE_CHAT_LIMIT rows loaded the new limit is twice
                                // BASE_CHAT_LIMIT.
                                int limit = cursor.getCount() + BASE_CHAT_LIMIT;
                                bundle.putInt("chat_limit", limit);

                                // Restarting with a new bundle re-runs onCreateLoader with the
                                // larger limit; onLoadFinished then keeps the scroll position
                                // because the count is above one page.
                                getLoaderManager().restartLoader(CHAT_GROUP_LOADER, bundle, ChatRoom.this);
                            }
                        });
                    }
                } else if (previousDate != null && !previousDate.equals(chatDate)) {
                    // A date change between this row and the older one puts a separator above this
                    // row, for example between a message dated 02-Mar and one dated 01-Mar.
                    holder.dateLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.dateLayout.setVisibility(View.GONE);
                    holder.chatHeader.setVisibility(View.GONE);
                }
            }

            // A listener is set on every bind because recycled holders keep the one from the row
            // they showed before.
            holder.from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sender's profile using the id taken from after the "chatId:"
                    // marker. A sender without the marker has no profile to open.
                    if (fromArray.length == 2)
                        initGetEmail(fromArray[1]);
                }
            });

        }
    }


    /**
     * Does nothing unless the activity and its chat client exist. It leaves under the same
     * nickname before joining, and a NotConnectedException from the leave is printed so the join
     * is still tried.
     */
    public void joinRoom() {
        if (chatBaseActivity != null &&
                chatBaseActivity.chatClient != null) {
            String nickname = getUsername();

            try {
                chatBaseActivity.chatClient.leaveChatRoom(nickname);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            try {
                if (chatBaseActivity.chatClient != null) {
                    chatBaseActivity.chatClient.joinChatRoom("GroupChat@conference.instapeerchat", nickname);
                }
                // Title, flag and the "Y" report are set right after joinChatRoom returns; if it
                // throws NotConnectedException they are skipped and the flag keeps its old value.
                if (menu != null && menu.size() > 0) {
                    menu.getItem(0).setTitle("LEAVE");
                }

                ChatBaseActivity.isJoined = true;
                /* Report chat room presence to the server */
                initChatroomActive("Y");

                Handler handler = new Handler();
                // The occupant count is read one second after the join instead of immediately.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (chatBaseActivity != null && chatBaseActivity.chatClient != null) {
                            String subTitle = null;
                            int count = chatBaseActivity.chatClient.getOccupantsCount();
                            // Subtitle rule shared with onChatRoomJoined,
                            // onChatRoomParticipantCountChanged and processChatRoomCountResponse:
                            // 0 or 1 gives "No User Online", 2 gives "One Person Online", and n
                            // above 2 gives n - 1, for example 5 gives "4 Users Online". A change
                            // must be made in all four places.
                            switch (count) {
                                case 0:
                                    subTitle = "No User Online";
                                    break;
                                case 1:
                                    subTitle = "No User Online";
                                    break;
                                case 2:
                                    subTitle = "One Person Online";
                                    break;
                                default:
                                    subTitle = (count - 1) + " Users Online";
                                    break;
                            }
                            setToolbarSubTitle(subTitle);
                        }
                    }
                }, 1000);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            // The grey overlay is hidden even when the join threw.
            getGreylayout().setVisibility(View.GONE);
        }
    }

    /**
     * Same bookkeeping as a successful joinRoom, for when a join is reported by callback.
     */
    public void onChatRoomJoined() {

        if (menu != null && menu.size() > 0) {
            menu.getItem(0).setTitle("LEAVE");
        }

        ChatBaseActivity.isJoined = true;
        /* Report chat room presence to the server */
        initChatroomActive("Y");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (chatBaseActivity != null && chatBaseActivity.chatClient != null) {
                    String subTitle = null;
                    int count = chatBaseActivity.chatClient.getOccupantsCount();
                    switch (count) {
                        case 0:
                            subTitle = "No User Online";
                            break;
                        case 1:
                            subTitle = "No User Online";
                            break;
                        case 2:
                            subTitle = "One Person Online";
                            break;
                        default:
                            subTitle = (count - 1) + " Users Online";
                            break;
                    }
                    setToolbarSubTitle(subTitle);
                }
            }
        }, 1000);
    }

    /**
     * Tells the user the room is unavailable. Resetting the flag and reporting "N" happen only
     * when the menu exists; the toast shows either way.
     */
    public void onChatRoomJoinFailed() {

        showErrorToast(getResources().getString(R.string.chatroom_disconnected));

        if (menu != null) {
            menu.getItem(0).setTitle("JOIN");
            ChatBaseActivity.isJoined = false;
            Handler handler = new Handler();
            // At 1100 ms this clear runs after an occupant-count subtitle that a join posted up to
            // 100 ms earlier, so the subtitle ends up empty.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setToolbarSubTitle("");
                }
            }, 1100);
            initChatroomActive("N");
        }
    }

    public void onChatRoomParticipantCountChanged(String chatRoomParticipantCount) {

        // Expects a decimal string; null or non-numeric text throws NumberFormatException here.
        int participantCount = Integer.parseInt(chatRoomParticipantCount);
        String subTitle = null;
        switch (participantCount) {
            case 0:
                subTitle = "No User Online";
                break;
            case 1:
                subTitle = "No User Online";
                break;
            case 2:
                subTitle = "One Person Online";
                break;
            default:
                subTitle = (participantCount - 1) + " Users Online";
                break;
        }

        setToolbarSubTitle(subTitle);
    }

    /**
     * Undoes the offline state from ChatRoomStatusListener. The flag is cleared only when the menu
     * has items, while the overlay and send button are reset in every case.
     */
    public void setChatroomAvailable(ChatBaseActivity baseActivity) {
        // Uses the activity passed in, which shadows the inherited field of the same name.
        baseActivity.setToolbarSubTitle("");
        if (menu != null && menu.size() > 0) {
            menu.getItem(0).setEnabled(true);
            ChatBaseActivity.isJoined = false;
            menu.getItem(0).setTitle("Join");
        }
        getGreylayout().setVisibility(View.GONE);
        getSendMsgButton().setClickable(true);
    }

    /**
     * Does nothing unless the activity and chat client exist. A failed leave is printed, and the
     * title, flag and "N" report are still updated.
     */
    public void leaveRoom() {
        if (chatBaseActivity != null &&
                chatBaseActivity.chatClient != null) {
            try {
                String nickname = getUsername();
                chatBaseActivity.chatClient.leaveChatRoom(nickname);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            menu.getItem(0).setTitle("JOIN");
            ChatBaseActivity.isJoined = false;
            setToolbarSubTitle("");

            /* Report leaving the chat room to the server */
            initChatroomActive("N");
        }
    }

    /**
     * Starts a connection on every resume. The room is rejoined only if the static flag is still
     * set, which onPause's leaveRoom clears whenever a chat client existed.
     */
    public void onResume() {
        super.onResume();

        chatBaseActivity.initChatConnection();

        String nicknameOutside = getUsername();
        if (chatBaseActivity.chatClient != null) {
            if (ChatBaseActivity.isJoined) {
                joinRoom();

            } else {
                setToolbarSubTitle("");
                ChatBaseActivity.isJoined = false;
                if (menu != null && menu.size() > 0)
                    menu.getItem(0).setTitle("JOIN");
            }

        }
    }

    /**
     * Handles replies to the active-in-room and user-count tasks. Only the user-count source
     * updates the screen, and a failed count shows "No User Online".
     */
    public class ChatRoomListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

        @Override
        public void onTaskBegin(int source) {
            super.onTaskBegin(source);
        }

        @Override
        public void onTaskComplete(TalroraAsyncTask talroraTask,
                                   Object[] params, int source, boolean isSuccess,
                                   Object result) {


            if (isSuccess) {
                switch (source) {

                    case TalroraAsyncTask.TASK_GET_CHAT_ROOM_USERS_COUNT:
                        processChatRoomCountResponse((String) result);
                        break;

                }
            } else {
                // The server message is read but not shown.
                String msg = ((Response) result).serverErrorMessage;
                switch (source) {
                    case TalroraAsyncTask.TASK_GET_CHAT_ROOM_USERS_COUNT:
                        processChatRoomCountResponse(null);
                        break;

                }
            }
        }
    }

    /**
     * Sends "Y" or "N" as the user's presence in the room.
     */
    private void initChatroomActive(String status) {

        ChatRoomActiveRequest chatRoomActiveRequest = new ChatRoomActiveRequest();
        chatRoomActiveRequest.userName = PreferenceUtil.getUsername(baseActivity);
        chatRoomActiveRequest.isActiveInChatRoom = status;
        chatRoomActiveRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
        invokeChatroomActive(chatRoomActiveRequest);
    }

    private void invokeChatroomActive(ChatRoomActiveRequest chatRoomActiveRequest) {
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_IS_ACTIVE_INCHATROOM,
                new ChatRoomListener());
        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatRoomActiveRequest);
    }

    private void invokeChatRoomUsersCount() {
        TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_GET_CHAT_ROOM_USERS_COUNT,
                new ChatRoomListener());
        talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PreferenceUtil.getSessionKey(baseActivity));
    }

    /**
     * A null count, from a failed request, gives "No User Online". Non-numeric text throws
     * NumberFormatException.
     */
    private void processChatRoomCountResponse(String usersCount) {
        String subTitle = "No User Online";
        if (usersCount != null) {
            int count = Integer.valueOf(usersCount);
            if (count == 2)
                subTitle = "One Person Online";
            else if (count > 2)
                subTitle = count - 1 + " Users Online";
        }

        setToolbarSubTitle(subTitle);
    }

    /**
     * The result is both the room nickname and the sender value that list rows are split on, so
     * changing its form changes how own messages are recognised. A failed login lookup still
     * yields the "chatId:" part.
     */
    public String getUsername() {
        DBAdapter dbAdapter = new DBAdapter(baseActivity);

        LoginResponse loginResponse = null;
        try {
            loginResponse = dbAdapter.getLoginDetails(PreferenceUtil.getUsername(baseActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nickname: first name, last initial (none for an empty last name), then "chatId:" and the
        // user's chat id; with no stored login it is the marker and the chat id alone
        String nickname = loginResponse == null ? "" : Util.getDisplayName(loginResponse.firstName, loginResponse.lastName);

        // The chat id is appended even when the login lookup failed, so each nickname ends with
        // the marker and the user's chat id.
        nickname += "chatId:" + PreferenceUtil.getUserChatId(baseActivity);

        return nickname;
    }


}
