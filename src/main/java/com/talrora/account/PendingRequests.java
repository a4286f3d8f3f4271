/*
 * Shows the connection requests that other users have sent and lets the user accept or decline
 * each one, or open the sender's profile. Opening the screen starts a server fetch, and its result
 * is saved through DBAdapter. A CursorLoader on the pending-requests URI, limited to rows of type
 * "received", feeds the RecyclerView adapter. Accept and decline each start their own server task,
 * and on success the sender's row is deleted locally, so the list changes only through the
 * database and never from task results directly. All three tasks use the same listener type, which
 * switches on the source code each task was created with: 16, 17 or 18.
 */
package com.talrora.account;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.Response;
import com.talrora.vo.UnblockUserRequest;

public class PendingRequests extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Root of the inflated layout. Every findViewById lookup, the loader's context and the
	 * progress overlay go through it, so it must be set in onCreateView before initView runs.
	 */
	private View view;
	private PendingRequestsListAdapter pendingRequestsListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.pending_requests, container, false);
		initView();
		return view;
	}

	private void initView() {
		setToolbarTitle("Pending Requests");
		invokeGetRequestsTask();

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				baseActivity);
		getPendingRequestRecyclerView().setLayoutManager(mLayoutManager);
		// Created with no cursor, so rows appear only once onLoadFinished hands over the loader's
		// cursor.
		pendingRequestsListAdapter = new PendingRequestsListAdapter(null);
		getPendingRequestRecyclerView().setAdapter(pendingRequestsListAdapter);

		// Loader 102 feeds the received pending requests into the list
		baseActivity.getLoaderManager().initLoader(102, null, this);

		pendingRequestsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows whose type is "received" are selected, and rows of any other type are left out
		// of this list.
		String where = "pending_request_type = ?";
		String[] arg = new String[] { "received" };
		CursorLoader loader = new CursorLoader(view.getContext(),
				DBConstant.PENDING_REQUESTS_URI, null, where, arg, null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor is passed on too, so the last row goes once it is accepted or declined.
		if (data != null) {
			// The id 102 must match the id passed to initLoader and destroyLoader, and a cursor
			// from any other loader id is ignored.
			switch (loader.getId()) {
			case 102:
				pendingRequestsListAdapter.changeCursor(data);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader is reset, for example by destroyLoader in
		// onDestroyView, so rows are no longer bound from a cursor the loader has released.
		pendingRequestsListAdapter.swapCursor(null);
	}

	/**
	 * Fetches the request list with the stored user name and session key. Source 16 routes a
	 * successful result to processGetRequestsResponse.
	 */
	private void invokeGetRequestsTask() {
		String userName = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		TalroraAsyncTask getRequestsAsyncTask = new TalroraAsyncTask(
				baseActivity, 16,
				new GetRequestsTaskListener());
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them on the serial default executor.
		getRequestsAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, userName, sessionKey);
	}

	/**
	 * Sends an accept for one sender, reusing the UnblockUserRequest shape for user, target and
	 * session key. Source 17 makes the listener delete that sender's local row on success.
	 */
	private void invokeAcceptRequestTask(String targetUser) {
		String userName = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		UnblockUserRequest acceptConnectionRequest = new UnblockUserRequest();
		acceptConnectionRequest.userName = userName;
		acceptConnectionRequest.targetUserName = targetUser;
		acceptConnectionRequest.sessionKey = sessionKey;
		TalroraAsyncTask acceptRequestAsyncTask = new TalroraAsyncTask(
				baseActivity, 17,
				new GetRequestsTaskListener());
		acceptRequestAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, acceptConnectionRequest);
	}

	/**
	 * Built field for field like the accept request, and only the source code 18 passed to
	 * TalroraAsyncTask tells the two apart.
	 */
	private void invokeDeclineRequestTask(String targetUser) {
		String userName = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		UnblockUserRequest declineConnectionRequest = new UnblockUserRequest();
		declineConnectionRequest.userName = userName;
		declineConnectionRequest.targetUserName = targetUser;
		declineConnectionRequest.sessionKey = sessionKey;
		TalroraAsyncTask declineRequestAsyncTask = new TalroraAsyncTask(
				baseActivity, 18,
				new GetRequestsTaskListener());
		declineRequestAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, declineConnectionRequest);
	}

	/**
	 * Each task is created with its own listener instance, so the progress reference belongs to
	 * that task alone.
	 */
	public class GetRequestsTaskListener extends
			TalroraAsyncTask.TalroraAsyncTaskListener {
		/**
		 * Set in onTaskBegin and read in onTaskComplete, so onTaskBegin must run first for each
		 * task, otherwise progress is still null when it is hidden.
		 */
		private RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) view
					.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask authTask,
				Object[] params, int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			// On success the result type depends on the source: a PendingRequestResponse for 16,
			// and the UnblockUserRequest for 17 and 18.
			if (isSuccess) {
				switch (source) {
				case 16:
					processGetRequestsResponse((PendingRequestResponse) result);
					break;
				case 17:
					processAcceptRequestResponse((UnblockUserRequest) result);
					break;
				case 18:
					// A declined request is removed locally the same way as an accepted one
					processAcceptRequestResponse((UnblockUserRequest) result);
					break;
				default:
					break;
				}
			} else {
				// On failure the result is read as a Response carrying the server's error text,
				// and that text is always shown as a toast.
				String msg = ((Response) result).serverErrorMessage;
				// error_410 means no request is left, as GCMIntentService reads it.
				if (source == 16 && getString(R.string.error_410).equalsIgnoreCase(msg)) {
					// For the fetch only, this message passes null to saveRequests in place of a
					// response.
					processGetRequestsResponse(null);
				}
				showErrorToast(msg);
			}
		}
	}

	/**
	 * Hands the whole server response to the database layer. Any exception there is printed and
	 * swallowed, so it never reaches the listener.
	 */
	private void processGetRequestsResponse(
			PendingRequestResponse pendingRequestResponse) {
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			dbAdapter.saveRequests(pendingRequestResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the local row keyed by the target user name carried back in the result, and the
	 * loader's list is read from that same table.
	 */
	private void processAcceptRequestResponse(
			UnblockUserRequest request) {
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			dbAdapter.deletePendingRequest(request.targetUserName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the loader's cursor rows to list items and serves as the click listener for every
	 * row's accept, decline and profile views.
	 */
	public class PendingRequestsListAdapter extends CursorRecyclerViewAdapter<PendingRequestsListAdapter.ViewHolder> implements View.OnClickListener {

		public PendingRequestsListAdapter(Cursor cursor) {
            super(cursor);
        }
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pending_requests_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);

			// Each clickable view carries its ViewHolder as its tag, so onClick can reach the
			// row's user id without a position lookup.
			viewHolder.accept.setOnClickListener(this);
			viewHolder.accept.setTag(viewHolder);
			viewHolder.decline.setOnClickListener(this);
			viewHolder.decline.setTag(viewHolder);
			viewHolder.pendingRequestUserProfile.setOnClickListener(this);
			viewHolder.pendingRequestUserProfile.setTag(viewHolder);
			return viewHolder;
		}
		
		@Override
		public void onBindViewHolder(ViewHolder holder, int i) {
 			super.onBindViewHolder(holder, i);
		}
		
		@Override
		public void onBindViewHolderCursor(final ViewHolder holder, Cursor cursor, int position) {
			String firstName = cursor.getString(cursor.getColumnIndex("pending_request_first_name"));
			// Shown as first name plus the initial of the last name
			String lastName = cursor.getString(cursor.getColumnIndex("pending_request_last_name"));
			String displayName = Util.getDisplayName(Util.capitalizeFirstLetter(firstName), lastName);
			// getImagePath returns null only if the master-data lookup throws, and then no image
			// load is started, so the view keeps whatever image it already had.
			final String imgPath = getImagePath(cursor.getString(cursor.getColumnIndex("pending_request_avatar_id")));
			String userName =  cursor.getString(cursor.getColumnIndex("pending_request_user_id"));
			String bookmarkStatus = cursor.getString(cursor.getColumnIndex("pending_request_bookmark"));
			
			holder.username.setText(displayName);
			// The user id is written into a text view so that onClick can read it back, and this
			// is the only place the adapter keeps a row's identity.
			holder.receivedUserId.setText(userName);
			holder.bookmarkStatus.setText(bookmarkStatus);
			if (imgPath != null) {
				AQuery aq = new AQuery(baseActivity);
				// Converts 50 dp to pixels and truncates the result: at density 1.5 that gives 75
				// px, and at 2.0 it gives 100 px.
				final int width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
								.getDisplayMetrics());
				// Loads the avatar with memory and file caching, this width as the target and
				// ic_avatar1 as the fallback. The callback then scales the bitmap to a
				// width-by-width square.
				aq.id(holder.profilePic).image(imgPath, true, true, width,
						R.drawable.ic_avatar1, new BitmapAjaxCallback() {
							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								// When no bitmap arrived, nothing is set here.
								if (bm != null) {
									holder.profilePic.setImageBitmap(Bitmap
											.createScaledBitmap(bm, width,
													width, true));
								}
							}
						});
			}
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder{
			private TextView username;
			private ImageView profilePic;
			private ImageButton accept;
			private ImageButton decline;
			private TextView bookmarkStatus;
			private TextView receivedUserId;
			private RelativeLayout pendingRequestUserProfile;
			
			public ViewHolder(View itemView) {
				super(itemView);
				username = (TextView) itemView.findViewById(R.id.received_username);
				profilePic = (ImageView) itemView.findViewById(R.id.received_profile_pic);
				accept = (ImageButton) itemView.findViewById(R.id.accept);
				decline = (ImageButton) itemView.findViewById(R.id.decline);
				bookmarkStatus = (TextView) itemView.findViewById(R.id.bookmark_status);
				receivedUserId = (TextView) itemView.findViewById(R.id.received_user_id);
				pendingRequestUserProfile =  (RelativeLayout) itemView.findViewById(R.id.received_users_profile);
			}
		}

		@Override
		public void onClick(View view) {
			// The tag set in onCreateViewHolder is the row's ViewHolder, and the target user is
			// the id text bound in onBindViewHolderCursor.
			ViewHolder holder = (ViewHolder) view.getTag();
			final String targetUser = Util.getText(holder.receivedUserId);
			switch (view.getId()) {
			case R.id.decline:
				invokeDeclineRequestTask(targetUser);
				break;
			case R.id.accept:
				invokeAcceptRequestTask(targetUser);
				break;
			case R.id.received_users_profile:
				// Opens the sender's profile, passing the "pending_request" button action and the
				// row's bookmark text as arguments.
				Profile profile = new Profile();
				Bundle bundle = new Bundle();
				bundle.putString("username", targetUser);
				bundle.putString("button_action",
						"pending_request");
				bundle.putString("bookmark",
						Util.getText(holder.bookmarkStatus));
				profile.setArguments(bundle);
				baseActivity.startFragmentWithoutAnimation(profile,
						"Pending Requests", true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the avatar URL from the base URL plus the value stored for this id. If the lookup
	 * throws, null is returned.
	 */
	private String getImagePath(String avatarId) {
		String imgPath = null;
		DBAdapter adapter = new DBAdapter(baseActivity);
		try {
			// Master data type "13" maps avatar ids to image paths
			imgPath = PreferenceUtil.getAvatarBaseUrl(baseActivity)
					+ adapter.getMasterDataTypeValue(
							"13", avatarId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgPath;
	}
	
	/**
	 * The view is looked up again on each call rather than cached.
	 */
	private RecyclerView getPendingRequestRecyclerView() {
		return (RecyclerView) view.findViewById(R.id.recycler_view);
	}
	
	@Override
	public void onDestroyView() {
		// The loader lives in the activity's LoaderManager, so it is destroyed here to keep it
		// from outliving this fragment's view.
		baseActivity.getLoaderManager().destroyLoader(102);
		super.onDestroyView();
	}
}
