/*
 * Shows the user's connections and favorites from the local database in a swipeable list,
 * refreshes them from the server, and lets the user search, open or remove an entry. Each server
 * fetch runs as a background task whose listener saves the response locally and then continues the
 * chain: the connections fetch triggers the favorites fetch, and saving the favorites restarts a
 * cursor loader. The loader runs one SQL union over both tables, filtered by the search text, and
 * the normal list gets recent connections placed ahead of it before the adapter binds it. Tapping
 * a row opens a chat or a profile, depending on the fragment arguments. The swipe delete button
 * removes a connection or a heart; either way a local delete and a reload follow.
 */
package com.talrora.chat;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.account.Profile;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.customviews.EndlessRecyclerOnScrollListener;
import com.talrora.customviews.MaterialDialog;
import com.talrora.customviews.SQLiteCursorLoader;
import com.talrora.customviews.SwipeRecyclerView;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.db.DBHelper;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.FavoritesRequest;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.RemoveHeartRequest;
import com.talrora.vo.Response;
import com.talrora.vo.UnblockUserRequest;

/**
 * To handle all the connection list operations. eg. list, delete, search,etc
 */

public class Connections extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ChatConstants, DBConstant,  SearchView.OnQueryTextListener {
	
    /**
     * Root layout of this fragment. The recycler view, empty view and progress layout are all
     * looked up from it, so it must be set in onCreateView before any of those lookups or task
     * listeners run.
     */
    private View view;
    /**
     * Fragment arguments, assigned only in showUpButton. A row tap reads their "from" entry to
     * choose between opening a chat and opening a profile.
     */
    private Bundle bundle;
    private LinearLayoutManager layoutManager;
    private ConnectionListAdapter connectionsAdapter;
    /**
     * Loader built by the latest onCreateLoader call; each restart of the list loader replaces it.
     */
    private SQLiteCursorLoader loader = null;
    // To find out whether it is a normal connection list or search results 
    private boolean isRefineView;
    // Holds number of records of recent connections
    private int recentCount = 0;

    /*********************************************************************************
	 * State life cycle methods
	 *********************************************************************************/    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		view = inflater.inflate(R.layout.recent_connections, container, false);
		// initView needs the inflated layout, since every view lookup goes through the view field.
		initView();
		return view;
	}
	
	@Override
	protected boolean showUpButton() {
		Boolean status = false;
		// Any arguments at all turn the up button on, and the same call stores them for later row
		// taps.
		bundle = getArguments();
		if (bundle != null)
			status = true;
		return status;
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Initiate UI elements and default values
	 */
	private void initView(){
		// Asks the server for the first 30 rows. Until the fetch-and-save chain restarts the
		// loader, the loader started below shows whatever is already stored locally.
		invokeGetConnectionsTask(0,30);
		setToolbarTitle("Connections");
	    layoutManager = new LinearLayoutManager(baseActivity);
	    getRecyclerView().setLayoutManager(layoutManager);
	    connectionsAdapter = new ConnectionListAdapter(null);
	    getRecyclerView().setAdapter(connectionsAdapter);
	    // With no arguments the search text stays empty, so the first query matches every row.
	    getLoaderManager().initLoader(CHAT_CONNECTION_LIST_LOADER, null, this);
	    
	    // Scrolling near the end asks the server for the next page. Its rows appear only after
	    // they are saved and the favorites fetch restarts the loader.
	    getRecyclerView().setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Page n of 30 rows starts at row (n - 1) * 30. For example, page 2 sends 30 and 30.
                invokeGetConnectionsTask((current_page - 1) * 30, 30);
            }
        });
	}	
	
	/* Custom view which handles swipe actions in the list.
	 */	
	private SwipeRecyclerView getRecyclerView(){
		return (SwipeRecyclerView) view.findViewById(R.id.recycler_view);
	}
	
	// View to show the empty list content
	private RelativeLayout getEmptyView(){
		return (RelativeLayout) view.findViewById(R.id.empty_view);
	}
	
	/**
	 *  To handle list rendering. Displays data from connection list and favorites list.
	 *  First displays recent connections, next all connections
	 */
	private Cursor getLoaderCursor(Cursor loadedCursor){
		Cursor cursor = null;
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			// A failure reading recent connections is only logged; the cursor stays null and the
			// loaded rows are shown alone.
			cursor = dbAdapter.getRecentConnections();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Recent connections go before the loaded rows only in the normal list and only when more
		// than three rows were loaded, and recentCount then marks where the second section starts.
		// For example, 4 recent rows and 10 loaded rows give a merged cursor of 14 rows with
		// recentCount 4. In any other case the recent cursor is closed and the loaded cursor is
		// returned unchanged.
		if (cursor != null && !isRefineView && cursor != null && loadedCursor.getCount()>3) {
			recentCount = cursor.getCount() ;
			Cursor[] cursors = { cursor, loadedCursor };
			MergeCursor mergeCursor = new MergeCursor(cursors);
			cursor = mergeCursor;
		} else {
			if (cursor != null)
				cursor.close();
			cursor = loadedCursor;
		}
		
		return cursor;
	}
	/*********************************************************************************
	 * Normal loader manager call back functions
	 *********************************************************************************/

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Without a "searchquery" key the text stays empty and isRefineView keeps its previous
		// value. An empty search text switches back to the normal list; any other text marks the
		// results as a search.
		String searchText = "";
		
		if(bundle!=null && bundle.containsKey("searchquery")) {
			searchText = bundle.getString("searchquery");
		
			if (TextUtils.isEmpty(searchText)){
				isRefineView = false;
			}else
				isRefineView = true;
		}
		
		// Quotes are doubled so the search text stays inside the SQL string literal
		String escapedText = searchText == null ? null : searchText.replace("'", "''");
		DBHelper dbHelper = new DBHelper(baseActivity);
		// Both tables are filtered on first name, joined with UNION ALL and sorted by display
		// name, which needs both tables to give the same number of columns. With empty text the
		// pattern is '%%', which matches every non-null first name; "O'Neil" becomes LIKE
		// '%O''Neil%'.
		String query = "SELECT * FROM connections_table WHERE  connections_first_name"
				+ " LIKE '%"+ escapedText + "%' UNION ALL "+ 
				 "SELECT * FROM favorites_table WHERE  connections_first_name"
						+ " LIKE '%"+ escapedText + "%' ORDER BY connections_display_name";
		// The raw query runs with no selection arguments, since the text is already in the SQL.
		loader = new SQLiteCursorLoader(view.getContext(), dbHelper, query,  null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter gets the cursor that may include recent connections. The empty view depends
		// only on the loaded rows, so recent connections never keep it hidden.
		connectionsAdapter.swapCursor(getLoaderCursor(data));
		if(data.getCount() == 0){
			getEmptyView().setVisibility(RelativeLayout.VISIBLE);
		}else{
			getEmptyView().setVisibility(RelativeLayout.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaching the cursor keeps the adapter from reading a cursor the loader is about to
		// close.
		connectionsAdapter.swapCursor(null);
	}
	
	/*********************************************************************************
	 * Search view call back functions.
	 *********************************************************************************/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// No submit button is needed, because the list is filtered on every text change.
		searchView.setSubmitButtonEnabled(false);
		searchView.setOnQueryTextListener(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the submit as handled; the text-change callback has already
		// filtered the list.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each keystroke restarts the loader with the new text, so the query and isRefineView are
		// worked out again. Clearing the box sends an empty string, which brings back the normal
		// list with its section headers.
		Bundle b = new Bundle();
		b.putString("searchquery", newText);
		getLoaderManager().restartLoader(CHAT_CONNECTION_LIST_LOADER, b, this);

		return true;
	}
		
	/*************************************************************************
	 * Method for initiating chat
	 ***********************************************************************/
	
	private void initiateChat(int position) {
		// Reads the row at the adapter position from the adapter's current cursor, which may
		// include recent connections first. It passes that row's chat id, status, avatar url,
		// name, email and type as arguments. If the position cannot be reached, the chat fragment
		// is still started, with no arguments.
		OneToOneChat chat = new OneToOneChat();
		Bundle bundle = new Bundle();
		Cursor cursor = connectionsAdapter.getCursor();
		
		if (cursor.moveToPosition(position)) {
			String chatId = cursor.getString(cursor.getColumnIndex("connections_chat_id"));
			String email = cursor.getString(cursor.getColumnIndex("connections_email"));
			final String status = cursor.getString(cursor.getColumnIndex("connections_user_status"));
			String type = cursor.getString(cursor.getColumnIndex("connections_type"));
			// The name shown in the chat is first and last name joined by a space, not the stored
			// display name column.
			String displayName = (cursor.getString(cursor.getColumnIndex("connections_first_name"))+" "
					+ cursor.getString(cursor.getColumnIndex("connections_last_name")));
			String imageUrl = getImagePath(cursor.getString(cursor.getColumnIndex("connections_avatar_id")));
			bundle.putString("user_chat_id", chatId);
			bundle.putString("user_status", status);
			bundle.putString("user_avatar_url", imageUrl);
			bundle.putString("user_display_name", displayName);
			bundle.putString("user_email", email);
			bundle.putString("user_type", type);
			chat.setArguments(bundle);
		}
		baseActivity.startFragmentWithoutAnimation(chat, "One to one Chat", true);
	}
	
	private void deleteConnection(final int position) {
		// The name stays an empty string when the row cannot be read, so the prompt is still
		// shown.
		String userDisplayName = "";
		Cursor cursor = connectionsAdapter.getCursor();
		if (cursor != null && cursor.moveToPosition(position))
			userDisplayName = cursor.getString(cursor
					.getColumnIndex("connections_display_name"));
		final MaterialDialog dialog = new MaterialDialog(baseActivity);
		dialog.setTitle(getResources().getString(com.rv.restclient.R.string.app_name))
				.setMessage(
						"Are you sure you want to remove the connection with "
								+ userDisplayName + " ?")
				.setPositiveButton("YES", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						//For delete swipe layout  we have to reset the state of the previous 
						//swipe actions
						getRecyclerView().resetAll(layoutManager);
						invokeRemoveConnection(position);
					}
				})
				.setNegativeButton("NO", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						//For delete swipe layout  we have to reset the state of the previous 
						//swipe actions
						getRecyclerView().resetAll(layoutManager);
					}
				}).show();
	}	
	
	/**
	 * Calls server to remove a connection
	 * @param position
	 */
	private void invokeRemoveConnection(int position){
		// Closes any row a swipe left open before the row is looked up.
		getRecyclerView().closeOpenedItems();
		
		Cursor cursor = connectionsAdapter.getCursor();
		String targetUser = null;
		if (cursor != null && cursor.moveToPosition(position))
			targetUser = cursor.getString(cursor.getColumnIndex("connections_email"));
		
		// Nothing is sent when the row or its email cannot be read. The response handler later
		// takes targetUserName from the task result to delete local data.
		if(targetUser != null){
			UnblockUserRequest request = new UnblockUserRequest();
			 request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
			 request.userName = PreferenceUtil
					.getUsername(baseActivity);
			 request.targetUserName = targetUser;
			TalroraAsyncTask removeConnectionsAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_REMOVE_CONNECTION,
					new ConnectionTaskListener());
			removeConnectionsAsyncTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		}
	}  
	
	/**
	 * Remove heart
	 * @param targetUserName
	 * @param connectionId, id of connection
	 * @param position, position of item in list
	 */
	private void initRemoveHeart(String targetUserName, String connectionId,int position) {
		// The request only names the target user. The connection id and position travel with the
		// listener instead, for use when the task completes.
		RemoveHeartRequest removeHeartRequest = new RemoveHeartRequest();
		removeHeartRequest.userName = PreferenceUtil.getUsername(baseActivity);
		removeHeartRequest.targetUserName = targetUserName;
		removeHeartRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		invokeRemoveHeart(removeHeartRequest,connectionId,position);
	}
    

	/*********************************************************************************
	 * Server calling methods. Each method are triggered to perform the relative jobs
	 *********************************************************************************/

	/**
	 * Calls server to fetch connection list data.
	 * @param startIndex
	 * @param noRows, number of rows to be loaded.
	 * 
	 */
	private void invokeGetConnectionsTask(int startIndex,int noRows) {

		// startIndex and noRows select one page of the server list; ConnectionTaskListener handles
		// the response under TASK_GET_CONNECTIONS. The thread pool executor lets this task run
		// alongside other tasks instead of queueing behind them.
		ConnectionRequest request = new ConnectionRequest();
		request.userName = PreferenceUtil.getUsername(baseActivity);
		request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		request.startIndex = startIndex;
		request.noRows =noRows;

		TalroraAsyncTask connectionsAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_GET_CONNECTIONS,
				new ConnectionTaskListener());
		connectionsAsyncTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}
	
	/*********************************************************************************
	 * Main Response handling methods. To call local storage functions 
	 * and update the data
	 *********************************************************************************/
	
	/**
	 * To process remove connection server response.
	 * @param response, server response
	 */
	private void processRemoveConnectionResponse(UnblockUserRequest response){
		baseActivity.trackEvent("Connections Removed",
                "Connections Removed", "Connections Removed");
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		try {
			   // The chat id is looked up by the target's email before the user row is deleted,
			   // and the loader restart comes last so the reloaded list no longer has the row. Any
			   // failure is logged and skips the remaining steps, including the reload.
			   String toChatid = dbAdapter.getFromChatId(response.targetUserName) ;
			   dbAdapter.deleteChatMessages(PreferenceUtil.getUserChatId(baseActivity),toChatid);
			   dbAdapter.deleteConnectedUser(response.targetUserName);
			   getLoaderManager().restartLoader(CHAT_CONNECTION_LIST_LOADER, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	private void processConnectionResponse(ConnectionResponse response){
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		 try {
			// Favorites are fetched only after the connections are saved, and it is the favorites
			// response that reloads the list. If saving throws, neither the fetch nor the reload
			// happens.
			dbAdapter.saveConnectionsList(response);	
			invokeGetFavoritesTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the favorites list and reloads the list.
	 * @param response, server response
	 */
	private void processFavoritesResponse(FavoritesResponse response){
		DBAdapter dbAdapter = new DBAdapter(baseActivity);
		 try 
		 {
			dbAdapter.saveFavoritesList(response);	
			// Destroying before restarting throws away the old loader, so a fresh query is built
			// with no search arguments.
			getLoaderManager().destroyLoader(CHAT_CONNECTION_LIST_LOADER);
			getLoaderManager().restartLoader(CHAT_CONNECTION_LIST_LOADER, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the avatar image url from the avatar id stored in the db.
	 * @param pathId
	 * @return image path
	 */
	private String getImagePath(String pathId){
		String imgPath = null;
		DBAdapter adapter = new DBAdapter(baseActivity);
		try {
			// The url is the avatar base url followed by the master data value looked up for type
			// "13" and the avatar id. Any lookup error is logged and null is returned, which makes
			// the adapter skip the image load.
			imgPath = PreferenceUtil.getAvatarBaseUrl(baseActivity)+
					adapter.getMasterDataTypeValue("13",pathId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imgPath;
	}	
    
    /*********************************************************************************
    * Handles the result of the remove heart task
    *********************************************************************************/
    
    public class HeartListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
		/**
		 * Looked up in onTaskBegin, so onTaskComplete relies on that call having run first.
		 */
		RelativeLayout progress;
		String connectionId;
		int position;
		
		/**
		 * Keeps the row's connection id and position so the completion can update the local db and
		 * remove the same row.
		 */
		public HeartListener(String connectionId,int position) {
			this.connectionId = connectionId;
			this.position = position;
		}

		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		public void onTaskComplete(TalroraAsyncTask talroraTask,
				Object[] params, int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			if (isSuccess) {
				DBAdapter db = new DBAdapter(baseActivity);
				switch (source) {
				case TalroraAsyncTask.TASK_MESSAGE_REMOVEHEART:
					try {
						// A failure in the local heart removal is only logged; the connection
						// removal still follows.
						db.removeHeartLocal(connectionId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// After a heart is removed, the row is also removed as a connection through
					// the server and the list reloads at once. The remove-connection response
					// reloads it again.
					invokeRemoveConnection(position);
					getLoaderManager().destroyLoader(CHAT_CONNECTION_LIST_LOADER);
					getLoaderManager().restartLoader(CHAT_CONNECTION_LIST_LOADER, null, Connections.this);
					break;
				}
				
			} else {
				// Error results are read as Response to get the server message.
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}

		}
	}
    
    /*********************************************************************************
	 * Calls server and handle the UI interaction based on success and error responses of the server.
	 *********************************************************************************/
	public class ConnectionTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener { 
		/**
		 * Looked up when a task begins and hidden when it completes, so each task shows the shared
		 * progress layout while it runs.
		 */
		private RelativeLayout progress;
		
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);   
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Dispatches on the task id that started the request, and each success handler saves data
		 * and moves the chain on. Only a failed connections fetch shows a toast; a failed removal
		 * or favorites fetch shows nothing.
		 */
		public void onTaskComplete(TalroraAsyncTask talroraTask, Object[] params, int source, boolean isSuccess, Object result) {	
			progress.setVisibility(View.GONE);
			if (isSuccess) {
				 // Result on success response
				 switch(source) {
				 case TalroraAsyncTask.TASK_REMOVE_CONNECTION:
					processRemoveConnectionResponse((UnblockUserRequest)result);
	  				break;
				 case TalroraAsyncTask.TASK_GET_CONNECTIONS:
					processConnectionResponse((ConnectionResponse)result);
	  				break;	
				 case TalroraAsyncTask.TASK_GETFAVORITES:
					 processFavoritesResponse((FavoritesResponse)result);
					 break;
				 }
				 
			} else {
				 // Error result handling
				 switch(source) {
				 	case TalroraAsyncTask.TASK_GET_CONNECTIONS:
				 		String msg = ((Response)result).serverErrorMessage;
			  	    	showErrorToast(msg);
			  	    break;	
				}
			}
		}
	}
	
	/*************************************************************************************************
	 * Connection list adapter view holder class.
	 *************************************************************************************************/


	public class ConnectionListAdapter
			 extends CursorRecyclerViewAdapter<ConnectionListAdapter.ViewHolder> {
		 /**
		  * Starts with no cursor; onLoadFinished swaps one in.
		  */
		 public ConnectionListAdapter(Cursor cursor) {
		        super(cursor);
		 }
		 
		public class ViewHolder extends  RecyclerView.ViewHolder {	
			    private TextView username,date,heartCount;
		        private View onlineStatus;
		        private ImageView profilePic, flag;
		        private TextView header,deleteLayout;
		        private View divider;
		        private RelativeLayout connectionLayout;
		        /**
		         * Looks up each child once per inflated row, so binding does not search the layout
		         * again.
		         */
		        public ViewHolder(View itemView) {
		        	 super(itemView);
		        	 username = (TextView)itemView.findViewById(R.id.username);
		        	 date = (TextView)itemView.findViewById(R.id.date);
		        	 heartCount = (TextView)itemView.findViewById(R.id.heart_count);
		        	 onlineStatus = itemView.findViewById(R.id.status);
		        	 profilePic = (ImageView)itemView.findViewById(R.id.profile_pic);
		        	 header = (TextView)itemView.findViewById(R.id.connection_header);
		        	 divider = itemView.findViewById(R.id.divider);
		        	 connectionLayout = (RelativeLayout)itemView.findViewById(R.id.connection_layout);
		        	 deleteLayout = (TextView)itemView.findViewById(R.id.button_message_list_delete);
		        	 flag = (ImageView) itemView.findViewById(R.id.imageView_flag);
		        }		 
		    }

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connection_item, parent, false);
				return new ViewHolder(view);
			}

			@Override
			public void onBindViewHolderCursor(final ViewHolder holder,final Cursor cursor,final int position) {
				// Each bind reads one row, including a db lookup for the avatar url, and sets
				// every view it touches, since rows are recycled between positions.
				String date = null;
				String displayName = cursor.getString(cursor.getColumnIndex("connections_display_name"));
				date = cursor.getString(cursor.getColumnIndex("connections_connected_date"));
				final String toId = cursor.getString(cursor.getColumnIndex("connections_chat_id"));
				final String type = cursor.getString(cursor.getColumnIndex("connections_type"));
				final String email = cursor.getString(cursor.getColumnIndex("connections_email"));
				String heartCount = cursor.getString(cursor.getColumnIndex("connections_heart_count"));
				String imgPath = getImagePath(cursor.getString(cursor.getColumnIndex("connections_avatar_id")));
				String status = cursor.getString(cursor.getColumnIndex("connections_user_status"));
				final String flag = cursor.getString(cursor.getColumnIndex("connections_reported_status"));
				// The connected date column is parsed as a long and formatted with the date
				// pattern resource.
				String formattedDate = Util.formatDate(Long.valueOf(date),Connections.this.getString(R.string.date_mm_dd_yyyy));
				
				holder.username.setText(displayName);
				holder.date.setText(Connections.this.getString(R.string.connected_since_txt)+formattedDate);
				holder.heartCount.setText(heartCount);
				
				// Headers follow the row's position in the cursor, which may include recent
				// connections first: position 0 starts recent connections and position recentCount
				// starts all connections. For example, with 3 recent rows, rows 0 and 3 get
				// headers. Search results show no headers.
				if(cursor.getPosition() == 0 && !isRefineView){
					holder.header.setText(Connections.this.getString(R.string.recent_connections_txt));
					holder.header.setVisibility(View.VISIBLE);
					holder.divider.setVisibility(View.VISIBLE);
				}else if(cursor.getPosition() == recentCount && !isRefineView){
					holder.header.setText(Connections.this.getString(R.string.all_connections_txt));
					holder.header.setVisibility(View.VISIBLE);
					holder.divider.setVisibility(View.VISIBLE);
				}else{
					holder.header.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
				
				// Status is compared case-insensitively: "Offline" gets the grey dot, any other
				// status the online colour, which a recycled row may have lost.
				if(status.equalsIgnoreCase("Offline")){
					// mutate gives this row's background its own state, so setting the colour does
					// not change other views sharing the same drawable.
					GradientDrawable sd = (GradientDrawable) holder.onlineStatus.getBackground().mutate();
					sd.setColor(getResources().getColor(R.color.grey_light));
					sd.invalidateSelf();
				}else{
					GradientDrawable sd = (GradientDrawable) holder.onlineStatus.getBackground().mutate();
					sd.setColor(getResources().getColor(R.color.online));
					sd.invalidateSelf();
				}
				
				if(imgPath != null){
					AQuery aQuery = new AQuery(baseActivity);
					// Converts 50 dp to pixels for the screen density, for example 100 px at
					// density 2. The image is requested at that width with memory and file
					// caching, and the default avatar as fallback.
					final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
									Connections.this.getResources().getDisplayMetrics());
					aQuery.id(holder.profilePic).image(imgPath,
							true, true, width,
							R.drawable.ic_avatar6,
							new BitmapAjaxCallback() {
								@Override
								protected void callback(String url, ImageView iv,
														Bitmap bm, AjaxStatus status) {
									// A loaded bitmap is scaled to a square of width by width
									// pixels before it is shown.
									if (bm != null) {
										Bitmap bitmap = Bitmap
												.createScaledBitmap(bm, width, width,
														true);
										holder.profilePic
												.setImageBitmap(bitmap);
									}
								}
							});
				}	
				
				// A reported status of "Y", in any case, shows the flag icon; any other value
				// hides it.
				if(flag.equalsIgnoreCase("Y"))
					holder.flag.setVisibility(View.VISIBLE);
				else
					holder.flag.setVisibility(View.GONE);
				
				holder.connectionLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Acts when the finger lifts, and returning false leaves the event
						// unconsumed so the swipe view still gets it. When the arguments' "from"
						// is "messages" the tap opens a chat; otherwise it opens the profile.
						if(event.getAction() == MotionEvent.ACTION_UP){
							if(bundle != null && bundle.getString("from").equalsIgnoreCase("messages"))	
								initiateChat(position);
							else
								invokeProfile(position);
						}
						return false;
					}
				});
				
				holder.deleteLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Acts when the finger goes down. Rows of the connections type ask to
						// delete the connection; any other type removes the heart through the
						// server, which then also removes the connection.
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							if(type.equals(MESSAGES_TYPE_CONNECTIONS)){
								deleteConnection(position);
							}else{
								initRemoveHeart(email, toId,position);							
							}			
						}
						return false;
					}
				});
				
			}
			
			@Override
			public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
				// Restarts the list loader with the constraint stored under "SearchKey" and
				// returns null rather than a cursor.
				Bundle bundle = new Bundle();
				bundle.putString("SearchKey", constraint.toString());
				getLoaderManager().restartLoader(CHAT_CONNECTION_LIST_LOADER, bundle, Connections.this);
				return null;
			}	 
	 }
	
	@Override
	public void onDestroyView() {
		// The loader is destroyed before the base class tears the view down, so its callbacks stop
		// before the view is gone.
		getLoaderManager().destroyLoader(CHAT_CONNECTION_LIST_LOADER);
		super.onDestroyView();
	}
	
	
	private void invokeGetFavoritesTask(){
		// Uses the same listener type as the connections fetch, so the TASK_GETFAVORITES result
		// reaches processFavoritesResponse.
		FavoritesRequest request = new FavoritesRequest();
		request.userName = PreferenceUtil.getUsername(baseActivity);
		request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);

		TalroraAsyncTask connectionsAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_GETFAVORITES,
				new ConnectionTaskListener());
		connectionsAsyncTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	private void invokeRemoveHeart(	
			RemoveHeartRequest removeHeartRequest ,String connectionId,int position) {
		// Unlike the other tasks, the result goes to a HeartListener carrying the row's connection
		// id and position.
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, TalroraAsyncTask.TASK_MESSAGE_REMOVEHEART, new HeartListener(connectionId,position));
		talroraAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, removeHeartRequest);
	}
	
    private void invokeProfile(int position) {
		// Passes the row's email, type and chat id, with the blocked status fixed to "N" and the
		// button action set for a profile opened from this list. If the row cannot be reached, the
		// profile is started with no arguments.
		Profile profile = new Profile();
		Bundle bundle = new Bundle();
		new DBAdapter(baseActivity);
		Cursor cursor = connectionsAdapter.getCursor();
		if (cursor.moveToPosition(position)) {
			String email = cursor.getString(cursor.getColumnIndex("connections_email"));
			String userchatid = cursor.getString(cursor.getColumnIndex("connections_chat_id"));
			String type = cursor.getString(cursor.getColumnIndex("connections_type"));
			bundle.putString("username", email);
			bundle.putString("type", type);
			bundle.putString("chatid", userchatid);
			bundle.putString("blocked_status", "N");
			bundle.putString("button_action", "connect_from_connection");
			profile.setArguments(bundle);
		}
		baseActivity.startFragmentWithoutAnimation(profile, "Profile",
				true);
	}

}
