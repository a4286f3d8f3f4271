/*
 * Runs one conversation between the signed-in user and one contact, whose chat id comes from the
 * fragment arguments. Messages are read from the chat content provider through a CursorLoader and
 * shown newest first in a reversed RecyclerView, with a date header at day changes and a "load
 * more" header that reloads with a larger row limit. Sending goes through the hosting
 * ChatBaseActivity's chat client, and the sent message is then saved locally; the first send to a
 * contact also fires a start-message request. Incoming messages are saved as read when they come
 * from the open contact, and as unread with a notification otherwise. The toolbar shows the
 * contact's name, status and avatar, and opens the contact's profile when tapped.
 */
package com.talrora.chat;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.account.Profile;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.ChatDetails;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.MessageStartRequest;
import com.talrora.vo.Response;

/**
 * The hosting activity must be a ChatBaseActivity, since the code casts baseActivity to it to
 * reach the chat connection and notifications.
 */
public class OneToOneChat extends ChatBaseFragment implements ChatConstants,
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private ChatListAdapter chatAdapter;
	private View view;
	/**
	 * Holds the conversation key (chatUserId is the user's own id, toUserId is the contact's) and
	 * is also reused as the record of each sent message, so its message and time fields keep the
	 * last message sent.
	 */
	private ChatDetails chatDetails;
	/**
	 * Stays null until the avatar download succeeds.
	 */
	private Drawable userPic;
	/**
	 * The arguments are kept so later profile and start-message calls can read "user_type" and
	 * "user_email".
	 */
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.one_to_one_chat, container, false);

		initView();
		return view;
	}

	@Override
	protected boolean showUpButton() {
		return true;
	}

	/**
	 * Sets up the toolbar, list and loader, marks stored messages read and updates the unread
	 * badge; it expects the argument keys "user_chat_id" and "user_type".
	 */
	private void initView() {
		final DBAdapter dbAdapter = new DBAdapter(baseActivity);

		getSendMsgButton().setOnClickListener(this);
		chatDetails = new ChatDetails();
		chatAdapter = new ChatListAdapter(null);
		getRecyclerView().setAdapter(chatAdapter);
		chatAdapter.notifyDataSetChanged();
		chatDetails.chatUserId = PreferenceUtil.getUserChatId(baseActivity);
		ILog.i("Chatid sharedPreference", chatDetails.chatUserId);

		bundle = getArguments();
		String dispName = "Not Available";
		ChatBaseActivity chatBaseActivity = (ChatBaseActivity) baseActivity;
		if (bundle != null) {
			chatDetails.toUserId = bundle.getString("user_chat_id");
			String type=bundle.getString("user_type");
			ILog.i("type##", type);
			ILog.i(" chatDetails.toUserId##", chatDetails.toUserId);
			String url = null;
			// If the connection lookup throws, the name stays "Not Available", onlineStatus stays
			// unset and url stays null, so no avatar is fetched.
			try {
				ConnectionResponse.ConnectionDetails connectionDetails = dbAdapter.getConnectionDetails(chatDetails.toUserId,type);
				dispName = connectionDetails.displayName;
				chatDetails.onlineStatus = connectionDetails.connectionStatusName
						.toLowerCase();
				url = PreferenceUtil.getAvatarBaseUrl(baseActivity)
						+ dbAdapter.getMasterDataTypeValue("13",
								connectionDetails.avatarImageId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (url != null) {
				AQuery aq = new AQuery(baseActivity);
				// 45 dp in pixels; at density 2.0 this is 90 px, used as both the download target
				// width and the side of the square scaled bitmap.
				final int width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
								.getDisplayMetrics());
				// The ImageView is never added to a layout; it only serves as the target the
				// callback receives.
				ImageView img = new ImageView(baseActivity);
				aq.id(img).image(url, true, true, width,
						R.drawable.ic_avatar1, new BitmapAjaxCallback() {

							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								// The toolbar was first set with a null picture. A downloaded
								// bitmap replaces it here, and a failed download keeps the
								// fallback. A screen already left has no toolbar of its own.
								if (bm != null && isAdded()) {
									userPic = new BitmapDrawable(
											getResources(),
											Bitmap.createScaledBitmap(bm,
													width, width, true));
									setToolbarLogo(userPic);
								}
							}

						});
			}
		}
		// ADJUST_RESIZE shrinks the list when the keyboard opens, so the input box and newest
		// messages stay visible.
		baseActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Newest messages sit at position 0, drawn at the bottom
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				baseActivity);
		linearLayoutManager.setStackFromEnd(true);
		linearLayoutManager.setReverseLayout(true);
		getRecyclerView().setLayoutManager(linearLayoutManager);


		// The avatar download is asynchronous, so userPic is usually still null here and the
		// callback sets the logo later.
		setChatToolbar(dispName, chatDetails.onlineStatus, userPic);
		// While the server is down the subtitle reads "connecting..." and the client's connecting
		// flag is cleared before a new connection is started; onChatServerConnected restores the
		// status text.
		if (!chatBaseActivity.isChatServerConnected()) {
			onChatServerDisconnected();
			if (chatBaseActivity.chatClient != null) {
				chatBaseActivity.chatClient.setConnectingStatus(false);
			}
			chatBaseActivity.initChatConnection();
		}
		// The first load is capped at BASE_CHAT_LIMIT rows; the load-more header restarts the
		// loader with a larger cap.
		Bundle chatBundle = new Bundle();
		chatBundle.putInt("chat_limit", BASE_CHAT_LIMIT);
		getLoaderManager().initLoader(CHAT_ONE_TO_ONE_LOADER, chatBundle, this);
		chatBaseActivity.cancelNotification(CHAT_NOTIFICATION_ID);
		try {
			dbAdapter.setReadStatus(chatDetails);
		} catch (Exception e) {
			e.printStackTrace();
		}
		baseActivity.toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				invokeProfile(bundle.getString("user_type"));
			}
		});
		// The 200 ms delay gives the keyboard time to resize the list before it scrolls to the
		// newest message at position 0.
		getMsgTxt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getRecyclerView().smoothScrollToPosition(0);
					}
				}, 200L);

			}
		});
		// The badge shows the unread count for the user's own chat id and is hidden when that
		// count is 0.
		String msgCount = null;
		try {
			msgCount = "" + dbAdapter.getUnReadMsgCount(chatDetails.chatUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!msgCount.equals("0")) {
			baseActivity.getChatMessageCount().setText(msgCount);
		} else {
			baseActivity.getChatMessageCount().setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the contact by id and type and opens Profile with the contact's email as username,
	 * marked unblocked and connected; if the lookup throws, nothing opens.
	 */
	private void invokeProfile(String type) {
		Profile profileFragment = new Profile();
		Bundle bundle = new Bundle();
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			ILog.i(" chatDetails.toUserId", chatDetails.toUserId);
			ConnectionResponse.ConnectionDetails connectionDetails = dbAdapter.getConnectionDetails(chatDetails.toUserId,type);
			bundle.putString("blocked_status", "N");
			bundle.putString("username", connectionDetails.email);
			bundle.putString("button_action","connected");
			profileFragment.setArguments(bundle);
			baseActivity.startFragmentWithoutAnimation(profileFragment,"One to one Chat", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Messages from the open contact are stored already read; any other sender's message, or any
	 * message when no contact is set, is stored unread and raises a notification.
	 */
	public void onChatMessageReceived(final ChatDetails receivedChat) {

		String toUserId = chatDetails.toUserId;
		final DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			if (toUserId != null && toUserId.equals(receivedChat.fromUserId)) {

				receivedChat.readStatus = READ_STATUS;
				dbAdapter.saveChatDetails(receivedChat);

			} else {
				receivedChat.readStatus = UNREAD_STATUS;
				dbAdapter.saveChatDetails(receivedChat);
				ChatBaseActivity chatBaseActivity = (ChatBaseActivity) baseActivity;
				chatBaseActivity.setNotification(receivedChat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private RecyclerView getRecyclerView() {
		return (RecyclerView) view.findViewById(R.id.recycler_view);
	}

	private ImageButton getSendMsgButton() {
		return (ImageButton) view.findViewById(R.id.send_btn);
	}

	private EditText getMsgTxt() {
		return (EditText) view.findViewById(R.id.message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.send_btn:
			sendChatMessage();
			break;
		default:
			break;
		}
	}

	public void onChatServerConnected() {
		setToolbarSubTitle(chatDetails.onlineStatus);
	}

	public void onChatServerDisconnected() {
		setToolbarSubTitle("connecting...");
	}

	/**
	 * Empty text is ignored. When the server is down nothing is sent and the text stays in the box
	 * while a reconnect starts; only a connected send saves the message locally.
	 */
	private void sendChatMessage() {
		String message = Util.getText(getMsgTxt());
		if (!TextUtils.isEmpty(message)) {
			try {
				ChatBaseActivity chatBaseActivity = (ChatBaseActivity) baseActivity;
				if (!chatBaseActivity.isChatServerConnected()) {
					onChatServerDisconnected();
					chatBaseActivity.initChatConnection();
				} else {
					onChatServerConnected();
					chatBaseActivity.chatClient.sendMessage(chatDetails.toUserId
							+ "@instapeerchat", message);
					chatDetails.fromUserId = PreferenceUtil
							.getUserChatId(baseActivity);
					chatDetails.readStatus = READ_STATUS;
					chatDetails.message = message;
					// Each timestamp call reads the clock again, so a send at a minute boundary
					// can store a time string one minute off from timeInMillis; the time is
					// lowercased, giving for example "3:05 pm".
					chatDetails.timeInMillis = System.currentTimeMillis();
					chatDetails.date = Util.formatDate(
							System.currentTimeMillis(), "dd-MMM-yyyy");
					chatDetails.time = Util.formatDate(
							System.currentTimeMillis(), "h:mm a")
							.toLowerCase();
					DBAdapter dbAdapter = new DBAdapter(baseActivity);
					dbAdapter.saveChatDetails(chatDetails);
					// The start-message flag becomes "Y" only when the request succeeds, so a
					// failed request is tried again on the next send.
					if (dbAdapter.getMessageStarted(chatDetails.toUserId)
							.equals("N")) {
						String email = bundle.getString("user_email");
						initStartMessage(email, chatDetails.toUserId);
					}
					// Clearing and scrolling follow the save, so if an earlier step throws, the
					// text stays in the box.
					getMsgTxt().setText("");
					getRecyclerView().smoothScrollToPosition(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		int chatLimit = BASE_CHAT_LIMIT;
		if (bundle != null) {
			chatLimit = bundle.getInt("chat_limit");
		}
		String selection = "( chat_user_chat_id =  ? ) AND ( chat_from_user_id = ? OR to_user_id = ? )";
		String[] selectArgs = new String[] { chatDetails.chatUserId,
				chatDetails.toUserId, chatDetails.toUserId };
		String sortOrder = "chat_time_in_millis DESC LIMIT " + chatLimit;
		return new CursorLoader(view.getContext(), DBConstant.CHAT_MSG_URI,
				null, selection, selectArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty result is ignored, so the adapter keeps whatever cursor it already had.
		if (cursor != null && cursor.getCount() > 0) {

			chatAdapter.changeCursor(cursor);
			// Scrolls to the newest message only while the result fits in one page; after a
			// load-more the larger result keeps the user's scroll position.
			if (cursor.getCount() <= BASE_CHAT_LIMIT) {
				getRecyclerView().smoothScrollToPosition(0);
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor the loader is about to release, so the list no longer reads from it.
		chatAdapter.swapCursor(null);

	}

	/**
	 * Binds loader rows to bubbles: index 0 is the newest message, and the cursor's last row, the
	 * oldest loaded message, is drawn at the top of the list.
	 */
	public class ChatListAdapter extends
			CursorRecyclerViewAdapter<ChatListAdapter.VHItem> {

		public class VHItem extends RecyclerView.ViewHolder {
			private TextView chatFromTime;
			private TextView chatToTime;
			private TextView chatFromMsg;
			private TextView chatToMsg;
			private TextView chatDate;
			private RelativeLayout dateLayout;
			private RelativeLayout chatFromLayout;
			private RelativeLayout chatToLayout;
			private TextView chatHeader;

			public VHItem(View view) {
				super(view);
				chatFromTime = (TextView) view.findViewById(R.id.chat_from_time);
				chatToTime = (TextView) view.findViewById(R.id.chat_to_time);
				chatFromMsg = (TextView) view.findViewById(R.id.chat_from_msg);
				chatToMsg = (TextView) view.findViewById(R.id.chat_to_msg);
				chatDate = (TextView) view.findViewById(R.id.chat_date);
				dateLayout = (RelativeLayout) view.findViewById(R.id.chat_date_layout);
				chatFromLayout = (RelativeLayout) view.findViewById(R.id.chat_from_layout);
				chatToLayout = (RelativeLayout) view.findViewById(R.id.chat_to_layout);
				chatHeader = (TextView) view.findViewById(R.id.load_more);
			}
		}

		public ChatListAdapter(Cursor cursor) {
			super(cursor);
		}

		@Override
		public VHItem onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.chat_list_item, viewGroup, false);

			return new VHItem(itemView);
		}

		@Override
		public void onBindViewHolderCursor(final VHItem holder, final Cursor cursor, int position) {
			String msg = cursor.getString(cursor.getColumnIndex("chat_message"));
			String nextDate = null;
			String pfDate = null;
			String time = cursor.getString(cursor.getColumnIndex("chat_time"));
			String toUserId = cursor.getString(cursor.getColumnIndex("to_user_id"));
			String fromUserId = cursor.getString(cursor.getColumnIndex("chat_from_user_id"));
			if (toUserId.equals(chatDetails.chatUserId)
					&& fromUserId.equals(chatDetails.toUserId)) {
				holder.chatToLayout.setVisibility(View.GONE);
				holder.chatFromMsg.setText(msg);
				holder.chatFromTime.setText(time);
				holder.chatFromLayout.setVisibility(View.VISIBLE);
				nextDate = cursor.getString(cursor.getColumnIndex("chat_date"));

			} else if (fromUserId.equals(chatDetails.chatUserId)
					&& toUserId.equals(chatDetails.toUserId)) {
				holder.chatFromLayout.setVisibility(View.GONE);
				holder.chatToMsg.setText(msg);
				holder.chatToTime.setText(time);
				holder.chatToLayout.setVisibility(View.VISIBLE);
				nextDate = cursor.getString(cursor.getColumnIndex("chat_date"));

			}

			if (nextDate != null) {
				// Stored dates in "dd-MMM-yyyy" are shown as "EEE, MMM dd, yyyy".
				holder.chatDate.setText(Util.convertDateFormat("dd-MMM-yyyy","EEE, MMM dd, yyyy", nextDate));
				// Peek at the older neighbouring row to decide whether to show the date header
				if (cursor.moveToNext()) {
					 pfDate = cursor.getString(cursor.getColumnIndex("chat_date"));
				}
				// moveToPrevious restores this row in both cases: after a successful moveToNext it
				// steps back, and after a failed one from the last row the cursor sits past the
				// end and steps back to the last row.
				cursor.moveToPrevious();
				// A recycled holder may still show the header of the row it held before.
				holder.chatHeader.setVisibility(View.GONE);
				// pfDate is null only for the cursor's last row, the oldest loaded message, which
				// always shows its date.
				if (pfDate == null) {
					holder.dateLayout.setVisibility(View.VISIBLE);
					// The "load more" header goes only on the oldest loaded row, and only when the
					// loaded row count is a whole multiple of the 30-row page and the stored total
					// is more than the loaded rows.
					if(cursor.getCount() % BASE_CHAT_LIMIT == 0 && getChatCount() > cursor.getCount()){
						holder.chatHeader.setVisibility(View.VISIBLE);
						holder.chatHeader.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The header hides at once, so a second tap can't start another
								// reload before the new cursor arrives.
								v.setVisibility(View.GONE);
							Bundle bundle = new Bundle();
							// With 30 rows loaded and a page of 30, the new cap is 60, and
							// restartLoader queries again with it.
							int limit = cursor.getCount() + BASE_CHAT_LIMIT;
							bundle.putInt("chat_limit", limit);
							getLoaderManager().restartLoader(CHAT_ONE_TO_ONE_LOADER, bundle, OneToOneChat.this);
							
						}
					});
				}
				} else if (pfDate!=null && !pfDate.equals(nextDate)) {
					holder.dateLayout.setVisibility(View.VISIBLE);
				} else {
					holder.dateLayout.setVisibility(View.GONE);
					holder.chatHeader.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Total stored messages between the user and the contact; a failed lookup returns 0, which
	 * hides the load-more header.
	 */
	private int getChatCount(){
		
		int chatCount=0;
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			ILog.i("Chatid sharedPreference", chatDetails.chatUserId);
			ILog.i("Chatid toUserId", chatDetails.toUserId);
			chatCount=dbAdapter.getChatCount(chatDetails.chatUserId, chatDetails.toUserId);
			} catch (Exception e) {
			e.printStackTrace();
		}
		return chatCount;

		
	}
	/**
	 * The toolbar belongs to the activity and outlives this view, so its click listener is cleared
	 * here along with the loader.
	 */
	@Override
	public void onDestroyView() {
		getLoaderManager().destroyLoader(CHAT_ONE_TO_ONE_LOADER);
		baseActivity.toolbar.setOnClickListener(null);
		
		super.onDestroyView();
	}

	/**
	 * Builds a request marking messaging as started with the contact, using the stored username
	 * and session key.
	 */
	private void initStartMessage(String targetEmail, String toUserId) {
		MessageStartRequest messageStartRequest = new MessageStartRequest();
		messageStartRequest.userName = PreferenceUtil.getUsername(baseActivity);
		messageStartRequest.targetUserName = targetEmail;
		messageStartRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		messageStartRequest.messageStarted = "Y";
		invokeStartMessage(messageStartRequest, toUserId);
	}

	private void invokeStartMessage(MessageStartRequest messageStartRequest,
			String toUserId) {
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets the request run in parallel instead of
		// queuing behind other AsyncTasks on the default serial executor.
		TalroraAsyncTask messageStartTask = new TalroraAsyncTask(
				baseActivity, TalroraAsyncTask.TASK_STARTMESSAGE,
				new StartMessageListener(toUserId));
		messageStartTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageStartRequest);
	}

	/**
	 * Keeps the contact id so the result can update that contact's stored flags.
	 */
	public class StartMessageListener extends
			TalroraAsyncTask.TalroraAsyncTaskListener {
		String toUserId;

		public StartMessageListener(String toUserId) {
			this.toUserId = toUserId;
		}

		@Override
		public void onTaskBegin(int requestCode) {
			super.onTaskBegin(requestCode);
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask task, Object[] params,
				int requestCode, boolean success, Object result) {
			// On success both stored start flags become "Y"; on failure the result is read as a
			// Response and its server error message is shown.
			if (success) {

				DBAdapter dbAdapter = new DBAdapter(baseActivity);
				try {
					dbAdapter.updateMessageStarted(toUserId, "Y");
					dbAdapter.updateMessageStartedFav(toUserId, "Y");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String message = ((Response) result).serverErrorMessage;
				showErrorToast(message);
			}
		}
	}

}
