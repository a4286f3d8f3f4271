/*
 * Shows the signed-in user's conversations as a swipeable list, built from the local SQLite
 * database through a cursor loader. onCreateLoader reads the `selected` mode and an optional
 * search text to pick one of three SQL queries, and MessagesAdapter binds each returned row.
 * Network tasks fetch connections and then favorites, save them locally and restart the loader.
 * Row actions (add or remove a heart, delete a conversation, clear its messages) change server or
 * local data and then restart the same loader. initView must create dbAdapter, dbHelper and
 * chatDetails before the loader starts, because loading and binding read them.
 */
package com.talrora.chat;

import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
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
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.activity.R;
import com.talrora.customviews.CursorRecyclerViewAdapter;
import com.talrora.customviews.MaterialDialog;
import com.talrora.customviews.SQLiteCursorLoader;
import com.talrora.customviews.SwipeRecyclerView;
import com.talrora.db.DBAdapter;
import com.talrora.db.DBConstant;
import com.talrora.db.DBHelper;
import com.talrora.util.BaseFragment;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.ChatDetails;
import com.talrora.vo.ChatRoomRequest;
import com.talrora.vo.ChatRoomResponse;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.FavoritesRequest;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.HeartRequest;
import com.talrora.vo.MessageStartRequest;
import com.talrora.vo.RemoveHeartRequest;
import com.talrora.vo.Response;

/**
 * Implements LoaderManager.LoaderCallbacks so the LoaderManager calls onCreateLoader,
 * onLoadFinished and onLoaderReset for the MESSAGES_LOADER id.
 */
public class Messages extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,ChatConstants,DBConstant{
	
	/**
	 * Root view inflated in onCreateView. getRecyclerView, getTitle, getEmptyView and the task
	 * listeners' progress lookups all search inside it, so they only work after onCreateView has
	 * run.
	 */
	private View view;
	
	private DBAdapter dbAdapter;
	
	/**
	 * Holds the most recent loader, set when onCreateLoader builds one and again when
	 * onLoadFinished delivers a result.
	 */
	private SQLiteCursorLoader loader = null;
	
	/**
	 * Only chatUserId is filled in, from preferences. It limits the joined chat rows in the SQL,
	 * the unread counts and the message deletions to the signed-in user.
	 */
	private ChatDetails chatDetails;
	private MessagesAdapter messagesAdapter;

	private LinearLayoutManager layoutManager;

	private DBHelper dbHelper;

	/**
	 * The button goes into a holder in the activity layout, not into this fragment's view, so
	 * onDestroyView has to remove it again.
	 */
	private ImageButton addButton;
	
	// 0 = all, 1 = favorites, 2 = recent messages
	private int selected = MESSAGE_SELECTED_RECENT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.messages, container, false);
		
		// Runs after `view` is assigned, because initView finds the recycler view through it.
		initView();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected boolean showUpButton() {
		return false;
	}
	
	private void initView(){
		// These three are created before initLoader below, since onCreateLoader uses dbHelper and
		// chatDetails.chatUserId, and binding rows uses dbAdapter.
		dbAdapter = new DBAdapter(baseActivity);
		dbHelper = new DBHelper(baseActivity);
		chatDetails = new ChatDetails();
		chatDetails.chatUserId = PreferenceUtil.getUserChatId(baseActivity);
		
		setToolbarTitle("Messages");
		
		setToolbarTitle("Messages");
		layoutManager = new LinearLayoutManager(baseActivity);
		getRecyclerView().setLayoutManager(layoutManager);
		// The adapter starts with no cursor. Rows appear when onLoadFinished hands it the query
		// result.
		messagesAdapter = new MessagesAdapter(null);
		messagesAdapter.notifyDataSetChanged();
		getRecyclerView().setAdapter(messagesAdapter);
		
		// With null arguments the search text is empty, so the LIKE '%%' filter matches every
		// non-null first name.
		getLoaderManager().initLoader(MESSAGES_LOADER, null, this);
		// The loader shows the rows already stored locally while this request runs. The list is
		// reloaded once the response has been saved.
		invokeGetConnectionsTask();
	
		// Adds the button only while the fragment is attached, because building it uses
		// getResources and a view in the activity.
		if(isAdded()){
			initFloatingActionBtn();
			
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only action_more is handled here. Every item, handled or not, still goes on to the
		// superclass.
		switch(item.getItemId()){
		case R.id.action_more:
			showPopup();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_messages, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) baseActivity.getSystemService(Context.SEARCH_SERVICE);
		// The search view is wired so that each text change reloads the list. Returning false on
		// submit leaves the submit to the SearchView's default handling.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(baseActivity.getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s){
				return false;
			}
			@Override
			public boolean onQueryTextChange(String query) {
				// Each keystroke restarts the loader with the new text, so the list filters as the
				// user types.
				performSearch(query);
				return true;
			}
		});
	}
	
	
	public void initFloatingActionBtn(){
		
		// The button is built in code and fills its holder (MATCH_PARENT). The holder sets the
		// size and position.
		addButton = new ImageButton(baseActivity);
		addButton.setBackground(getResources().getDrawable(R.drawable.oval_ripple));
		addButton.setImageResource(R.drawable.ic_sidemenu_recent);
		addButton.setColorFilter(Color.argb(255, 255, 255, 255));
		addButton.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getFloatingButtonHolder().addView(addButton);
		
		// On API 21 and later the outline clips the button and its ripple to a circle
		// R.dimen.diameter pixels wide. On older versions only the oval background drawable gives
		// the shape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
				
				@Override
				public void getOutline(View view, Outline outline) {
					int diameter = baseActivity.getResources().getDimensionPixelSize(R.dimen.diameter);
					outline.setOval(0, 0, diameter, diameter);
				}
			};
			
			addButton.setOutlineProvider(viewOutlineProvider);
			addButton.setClipToOutline(true);
			
		}
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens Connections only if baseActivity reports this fragment as the current one,
				// so a click that arrives after another fragment has taken over does nothing.
				BaseFragment fragment = baseActivity.getFragment();
				if(fragment instanceof Messages){
					Connections connections = new Connections();
					Bundle bundle = new Bundle();
					// Passes the origin to Connections as the "from" argument.
					bundle.putString("from", "messages");
					connections.setArguments(bundle);
					baseActivity.startFragmentWithoutAnimation(connections, "Conections", true);
				}
			}
		});
		
	}
	
	private void openConnectionLists(View view){
	}
	
	/**
	 * Reads the row at groupPosition from the adapter's current cursor, packs the contact's chat
	 * id, status, type, name and avatar URL into arguments, and opens OneToOneChat. If the cursor
	 * cannot move to that position, the chat fragment still opens but without arguments.
	 */
	private void initiateChat(View view,int groupPosition){
		
		OneToOneChat oneToOneChat = new OneToOneChat();
		Bundle bundle = new Bundle();
		String userChatId = null;
		String userStatus = null;
		String userDisplayName = null;
		String userAvatarUrl = null;
		String userType = null;
		
		Cursor cursor = messagesAdapter.getCursor();
		
		if(cursor != null){
			if(cursor.moveToPosition(groupPosition)){
				userChatId = cursor.getString(cursor.getColumnIndex("connections_chat_id"));
				userStatus = cursor.getString(cursor.getColumnIndex("connections_user_status"));
				userType = cursor.getString(cursor.getColumnIndex("connections_type"));
				String userFirstName = cursor.getString(cursor.getColumnIndex("connections_first_name"));
				String userLastName = cursor.getString(cursor.getColumnIndex("connections_last_name"));
				userDisplayName = userFirstName+ " " + userLastName;
				String userAvatarId = cursor.getString(cursor.getColumnIndex("connections_avatar_id"));
				
				// Resolves the stored avatar id to a full URL. The result is null if the lookup
				// throws.
				userAvatarUrl = getImagePath(userAvatarId);
				bundle.putString("user_chat_id", userChatId);
				bundle.putString("user_status", userStatus);
				bundle.putString("user_avatar_url", userAvatarUrl);
				bundle.putString("user_display_name", userDisplayName);
				bundle.putString("user_type", userType);
				oneToOneChat.setArguments(bundle);
			}
			
			baseActivity.startFragmentWithoutAnimation(oneToOneChat, "One to one Chat", true);
		}
		
	}
	
	/**
	 * Passes the raw text in a bundle. Quote escaping happens later in onCreateLoader, and
	 * restartLoader throws away the old loader so onCreateLoader runs again with this bundle.
	 */
	private void performSearch(String query) {
		
		Bundle b = new Bundle();
		b.putString("searchquery", query);
		getLoaderManager().restartLoader(MESSAGES_LOADER, b, this);

		
	}
	
	
	/**
	 * Looks the view up on every call instead of caching it, so the result always comes from the
	 * current `view`.
	 */
	private SwipeRecyclerView getRecyclerView(){
		return (SwipeRecyclerView) view.findViewById(R.id.messages_recyclerView);
	}
	
	private TextView getTitle(){
		return (TextView) view.findViewById(R.id.messages_title);
	}
	
	/**
	 * Builds the SQL for the current mode. Each branch left-joins a contact table with the chat
	 * messages sent in either direction for the signed-in chat user, keeps contacts whose first
	 * name contains the search text and whose messageStarted is 'Y', groups to one row per
	 * contact, and sorts by chat time, newest first. Because the join is a LEFT JOIN, a contact
	 * with no messages still gets a row with null chat columns. MESSAGE_SELECTED_ALL joins the
	 * favorites and connections results with UNION ALL. Any other value except the favorites mode
	 * falls through to the connections-only query.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		
		// The search text defaults to empty. bundle.getString returns null when the key is
		// missing, which is why the null check below is needed.
		String searchQuery = "";
		String query;
		
		if(bundle != null){
			 searchQuery = bundle.getString("searchquery");
		}
		// escape quotes so the search text stays inside the SQL string literal
		if(searchQuery != null){
			// For example, O'Neil becomes O''Neil, so the filter reads LIKE '%O''Neil%' and the
			// quote is matched as a literal character.
			searchQuery = searchQuery.replace("'", "''");
		}
		
		if(selected == MESSAGE_SELECTED_ALL){
			query = "SELECT * FROM favorites_table AS a" + " LEFT JOIN "
					+ "chat_messages_table AS b ON (a.connections_chat_id = b.chat_from_user_id OR a.connections_chat_id = b.to_user_id) AND b.chat_user_chat_id = '" + chatDetails.chatUserId + "'" + " WHERE  a.connections_first_name LIKE " + "'%" + searchQuery + "%'" + " AND a.messageStarted = 'Y' GROUP BY a.connections_chat_id" 
					+ " HAVING " + "MAX(b.chat_time_in_millis)" + " OR " + "MAX(b.chat_time_in_millis)" + " IS null "
					+ " UNION ALL " + "SELECT * FROM connections_table AS a" + " LEFT JOIN "
					+ "chat_messages_table AS b ON (a.connections_chat_id = b.chat_from_user_id OR a.connections_chat_id = b.to_user_id) AND b.chat_user_chat_id = '" + chatDetails.chatUserId + "'" + " WHERE  a.connections_first_name LIKE " + "'%" + searchQuery + "%'" + " AND a.messageStarted = 'Y' GROUP BY a.connections_chat_id" 
					+ " HAVING " + "MAX(b.chat_time_in_millis)" + " OR " + "MAX(b.chat_time_in_millis)" + " IS null "
					+ " ORDER BY b.chat_time_in_millis DESC";
		}else if( selected == MESSAGE_SELECTED_FAV){
			query = "SELECT * FROM favorites_table AS a" + " LEFT JOIN "
					+ "chat_messages_table AS b ON (a.connections_chat_id = b.chat_from_user_id OR a.connections_chat_id = b.to_user_id) AND b.chat_user_chat_id = '" + chatDetails.chatUserId + "'" + " WHERE  a.connections_first_name LIKE " + "'%" + searchQuery + "%'" + " AND a.messageStarted = 'Y' GROUP BY a.connections_chat_id" 
					+ " HAVING " + "MAX(b.chat_time_in_millis)" + " OR " + "MAX(b.chat_time_in_millis)" + " IS null "
					+ " ORDER BY b.chat_time_in_millis DESC";
		}else{
					query = "SELECT * FROM connections_table AS a" + " LEFT JOIN "
					+ "chat_messages_table AS b ON (a.connections_chat_id = b.chat_from_user_id OR a.connections_chat_id = b.to_user_id) AND b.chat_user_chat_id = '" + chatDetails.chatUserId + "'" + " WHERE  a.connections_first_name LIKE " + "'%" + searchQuery + "%'" + " AND a.messageStarted = 'Y' GROUP BY a.connections_chat_id" 
					+ " HAVING " + "MAX(b.chat_time_in_millis)" + " OR " + "MAX(b.chat_time_in_millis)" + " IS null "
					+ " ORDER BY b.chat_time_in_millis DESC";
		}
			
			// Logs the complete SQL text, including the search text and the chat user id.
			ILog.i("Messages","Get messages query => "+query);
		
		// The loader runs the finished SQL against dbHelper's database with no separate selection
		// arguments, since all values are already inside the string.
		loader = new SQLiteCursorLoader(view.getContext(),dbHelper,query,null);
			
		return loader;
	
	}

	/**
	 * Hands the new cursor to the adapter. The empty view is shown only when the query returned
	 * zero rows, for example when a search matches nobody.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		ILog.i("DB updated", "DB updated");
		this.loader = (SQLiteCursorLoader) loader;
		messagesAdapter.changeCursor(data);
		if(data.getCount() == 0){
			getEmptyView().setVisibility(View.VISIBLE);
		} else {
			getEmptyView().setVisibility(View.GONE);
		}
		
	}

	/**
	 * Detaches the cursor so the adapter stops reading it once the loader resets.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		messagesAdapter.swapCursor(null);
		
	}
	
	private RelativeLayout getEmptyView() {
		return (RelativeLayout) view.findViewById(R.id.empty_view);
	}
	
	/**
	 * Joins the avatar base URL from preferences with a master-data value looked up under type key
	 * "13" for this avatar id. Any exception is logged and leaves null, which callers treat as
	 * having no avatar.
	 */
	private String getImagePath(String avatarId){
		
		String imgPath = null;
		try {
			imgPath = PreferenceUtil.getAvatarBaseUrl(baseActivity)+dbAdapter.getMasterDataTypeValue("13",
					avatarId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgPath;
	}
	
	/**
	 * The loader is destroyed and the button removed while the view is torn down. The holder
	 * belongs to the activity and outlives this view, and the next onCreateView adds a new button.
	 */
	@Override
	public void onDestroyView() {
		getLoaderManager().destroyLoader(MESSAGES_LOADER);
		if (addButton != null) {
			getFloatingButtonHolder().removeView(addButton);
		}
		super.onDestroyView();

	}

	/**
	 * `selected` is a field, so it survives view recreation while this fragment instance lives. On
	 * return from the back stack the title matches the mode that onCreateLoader will use.
	 */
	@Override
	public void onResume(){
		switch(selected){
		case MESSAGE_SELECTED_ALL:
			getTitle().setText("All");
			break;
		case MESSAGE_SELECTED_FAV:
			getTitle().setText("Favorites");
			break;
		case MESSAGE_SELECTED_RECENT:
			getTitle().setText("Recent Messages");
			break;
		}
		
		super.onResume();
		
	}
	
	
	/**
	 * Restarts with null arguments, so any search text in effect is dropped and the full list for
	 * the current mode is reloaded.
	 */
	public void refreshList(){
		getLoaderManager().restartLoader(MESSAGES_LOADER, null, this);
	}
	
	/**
	 * Looked up in the activity, not in this fragment's view.
	 */
	private RelativeLayout getFloatingButtonHolder() {
		return (RelativeLayout) baseActivity.findViewById(R.id.floatingbutton_holder);
	}
	
	
	/**
	 * Anchors the popup to the toolbar's action_more view. The click listener is registered after
	 * show(), but menu clicks come later on the main thread, so none are missed.
	 */
	public void showPopup(){
		
		View menuItemView = getActivity().findViewById(R.id.action_more);
		PopupMenu popup = new PopupMenu(getActivity(), menuItemView);
		MenuInflater inflate = popup.getMenuInflater();
		inflate.inflate(R.menu.popup_menu_messages, popup.getMenu());
		popup.show();

		// registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				
				// Closes any row that is swiped open before the list contents change under it.
				getRecyclerView().closeOpenedItems();
				Bundle bundle = new Bundle();
				switch(menuItem.getItemId()){
				case R.id.all:
					getTitle().setText("All");
					// `selected` is set before restartLoader because onCreateLoader reads it.
					// restartLoader gets null arguments, so a search in progress is cleared.
					selected = MESSAGE_SELECTED_ALL;
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
					
					break;
				case R.id.fav:
					getTitle().setText("Favorites");
					selected = MESSAGE_SELECTED_FAV;
					// Favorites does not restart the loader here. The fetched list is saved and
					// processFavoritesResponse restarts the loader. If the request fails,
					// MessagesTaskListener restarts it, so the view switches either way.
					invokeGetFavoritesTask();
					
					break;
				case R.id.recent:
					getTitle().setText("Recent Messages");
					selected = MESSAGE_SELECTED_RECENT;
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
					break;
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Inner, non-static adapter, so binding can reach the fragment's dbAdapter, chatDetails,
	 * getImagePath and the task starters. It reads rows by column name from the onCreateLoader
	 * queries.
	 */
	public class MessagesAdapter extends CursorRecyclerViewAdapter<MessagesAdapter.MessagesItem>{

		@Override
		public MessagesItem onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent,false);
			return new MessagesItem(view);
		}
		
		public MessagesAdapter(Cursor cursor){
			super(cursor);
		}

		/**
		 * Binding each row also runs a synchronous unread-count query and an avatar URL lookup.
		 * Values that the click listeners need are captured in final locals at bind time.
		 */
		@Override
		public void onBindViewHolderCursor(final MessagesItem holder, Cursor cursor,final int position) {
			
			String msg = cursor.getString(cursor.getColumnIndex("chat_message"));
			String time = cursor.getString(cursor.getColumnIndex("chat_time"));
			String toUserId = cursor.getString(cursor.getColumnIndex("to_user_id"));
			String fromUserId = cursor.getString(cursor.getColumnIndex("chat_from_user_id"));
			String toUserName = cursor.getString(cursor.getColumnIndex("connections_first_name"));
			
			// Only the upper-cased first letter of the last name is shown, for example "smith"
			// becomes "S". An empty or missing last name shows none.
			String toUserLastname = cursor.getString(cursor.getColumnIndex("connections_last_name"));
			// substring(0, 1) is safe here because the empty case is handled first, for example
			// "smith" gives "S".
			toUserLastname = TextUtils.isEmpty(toUserLastname) ? "" : toUserLastname.substring(0, 1).toUpperCase();
			String status = cursor.getString(cursor.getColumnIndex("connections_user_status"));
			final String toEmail = cursor.getString(cursor.getColumnIndex("connections_email"));
			String heartCount = cursor.getString(cursor.getColumnIndex("connections_heart_count"));
			String imgPath = getImagePath(cursor.getString(cursor.getColumnIndex("connections_avatar_id")));
			final String connectionId = cursor.getString(cursor.getColumnIndex("connections_chat_id"));
			final String type = cursor.getString(cursor.getColumnIndex("connections_type"));
			final String flag = cursor.getString(cursor.getColumnIndex("connections_reported_status"));
			final String displayName = toUserName+" "+toUserLastname;
			// Stays 0 if the count query throws, which hides the unread bubble below.
			int unreadMsg = 0;
			
			try {
				unreadMsg = dbAdapter.getToUserUnreadMessageCount(chatDetails.chatUserId, connectionId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// msg is null when the LEFT JOIN found no message for this contact.
			if(msg  != null){
				holder.msg.setText(msg);
			}else{
				holder.msg.setText("No messages");
			}
			
			holder.userId.setText(toUserName+" "+toUserLastname);
			holder.heartCount.setText(heartCount);
			holder.date.setText(time);
			// The count is turned into a String because setText(int) would treat the number as a
			// resource id.
			holder.msgCount.setText(""+unreadMsg);
			
			if(unreadMsg == 0){
				// INVISIBLE, not GONE, keeps the bubble's space so the row layout does not shift.
				holder.msgBubble.setVisibility(View.INVISIBLE);
			}else{
				holder.msgBubble.setVisibility(View.VISIBLE);
			}
			
			// The favorites type labels the action "Remove from". Every other type gets "Add to",
			// matching the add and remove choice in the click handler below.
			if(type.equals(MESSAGES_TYPE_FAVORITES)){
				holder.favButtonText.setText("Remove from");
			}else{
				holder.favButtonText.setText("Add to");
			}
			
			// AQuery loads the image with its memory and file caches on, a target width of 65dp in
			// pixels and ic_avatar6 as the fallback. The callback scales the bitmap to a
			// width-by-width square. For example, at a density of 2.0 the square is 130 by 130
			// pixels.
			if(imgPath != null){
				AQuery aQuery = new AQuery(baseActivity);
				final int width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
				aQuery.id(holder.avatar).image(imgPath, true, true, width, R.drawable.ic_avatar6,
						new BitmapAjaxCallback() {

							@Override
							protected void callback(String url, ImageView iv,
									final Bitmap bm, AjaxStatus status) {
								if (bm != null) {
									holder.avatar.setImageBitmap(Bitmap.createScaledBitmap(bm, width, width, true));
								} 
								
							}
						});
			}
			
			// mutate() gives this row its own drawable state, so recoloring one status dot does
			// not recolor others that share the drawable. Any status other than "Offline",
			// compared ignoring case, gets the online color.
			if (status.equalsIgnoreCase("Offline")) {
				GradientDrawable sd = (GradientDrawable) holder.status
						.getBackground().mutate();
				sd.setColor(getResources().getColor(R.color.grey_light));
				sd.invalidateSelf();
			} else {
				GradientDrawable sd = (GradientDrawable) holder.status
						.getBackground().mutate();
				sd.setColor(getResources().getColor(R.color.online));
				sd.invalidateSelf();
			}
			
			// A reported status of "Y", compared ignoring case, shows the flag icon. Any other
			// value hides it.
			if(flag.equalsIgnoreCase("Y")){
				holder.flag.setVisibility(View.VISIBLE);
			}else{
				holder.flag.setVisibility(View.GONE);
			}
			
			// Opens the chat for the bound position on ACTION_UP. Returning false leaves the event
			// unconsumed, so other touch handling can still see the gesture.
			holder.frontLayout.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						initiateChat(view, position);
					}
					return false;
				}
				
			});
			
			holder.addtoFav.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Open rows are reset both before and after the request starts. Exceptions
					// while building or starting the request are only logged.
					getRecyclerView().resetAll(layoutManager);
					try{
					// Only the connections type adds a heart. Any other type, including favorites,
					// removes it.
					if(type.equals(MESSAGES_TYPE_CONNECTIONS)){
						initAddHeart(toEmail, connectionId);
					}else{
						initRemoveHeart(toEmail, connectionId);
					}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					getRecyclerView().resetAll(layoutManager);
				}
				
			});

			// After confirmation, the row is removed through a server request that sets
			// messageStarted to "N". The queries only list contacts with messageStarted 'Y', so
			// once the local update succeeds the contact drops out of the list.
			holder.delete.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					final MaterialDialog dialog = new MaterialDialog(baseActivity);
					dialog.setTitle(getResources().getString(com.rv.restclient.R.string.app_name))
					.setMessage("Are you sure you want to delete  "+displayName+" from messages")
					.setPositiveButton("YES", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(type.equals(MESSAGES_TYPE_FAVORITES)){
								initStartMessage(toEmail,connectionId,MESSAGES_TYPE_FAVORITES);
							}else{
								initStartMessage(toEmail,connectionId,MESSAGES_TYPE_CONNECTIONS);
							}
							
						}
					}).setNegativeButton("NO", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
					
				}

			});
			
			// Clearing works only on the local database, with no server call. The list is then
			// reloaded, and the swiped row is closed on both YES and NO.
			holder.clear.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					final MaterialDialog dialog = new MaterialDialog(baseActivity);
					dialog.setTitle(getResources().getString(com.rv.restclient.R.string.app_name))
					.setMessage("Are you sure you want to clear all messages from  "+displayName+" ?")
					.setPositiveButton("YES", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							try {
								dbAdapter.deleteChatMessages(chatDetails.chatUserId,connectionId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
							showSuccessToast(getResources().getString(R.string.messages_notify_clear));
							
							getRecyclerView().resetAll(layoutManager);
						}
					}).setNegativeButton("NO", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							getRecyclerView().resetAll(layoutManager);
						}
					}).show();
				}

			});
			
		}
		
		/**
		 * Finds each child view once per holder, so binding does not search the layout again.
		 */
		public class MessagesItem  extends RecyclerView.ViewHolder{
			
			private ImageView avatar;
			private TextView userId;
			private TextView msg;
			private TextView date;
			private TextView heartCount;
			private View status;
			private RelativeLayout frontLayout;
			private RelativeLayout addtoFav;
			private RelativeLayout delete;
			private RelativeLayout clear;
			private TextView favButtonText;
			private TextView msgCount;
			private RelativeLayout msgBubble;
			private ImageView flag;
			
			
			public MessagesItem(View itemView) {
				super(itemView);
				avatar = (ImageView) itemView.findViewById(R.id.profile_pic);
				userId = (TextView) itemView.findViewById(R.id.userid);
				msg = (TextView) itemView.findViewById(R.id.message);
				date = (TextView) itemView.findViewById(R.id.date);
				heartCount =(TextView) itemView.findViewById(R.id.heart_count);
				status = itemView.findViewById(R.id.messages_status);
				frontLayout = (RelativeLayout) itemView.findViewById(R.id.msg_layout_front);
				addtoFav = (RelativeLayout) itemView.findViewById(R.id.relativeLayout11);
				delete = (RelativeLayout) itemView.findViewById(R.id.relativeLayout9);
				clear = (RelativeLayout) itemView.findViewById(R.id.relativeLayout10);
				favButtonText = (TextView) itemView.findViewById(R.id.textView3);
				msgCount = (TextView) itemView.findViewById(R.id.textView7);
				msgBubble = (RelativeLayout) itemView.findViewById(R.id.message_list_item_msgcount_layout);
				flag = (ImageView) itemView.findViewById(R.id.imageView_flag);
			}
		}

	}
	
	/**
	 * The target user is identified by the row's email column. connectionId is passed through to
	 * HeartListener so the local record can be updated once the server call succeeds.
	 */
	private void initAddHeart(String targetUserName,String connectionId){
		
		HeartRequest heartRequest = new HeartRequest();
		heartRequest.userName = PreferenceUtil.getUsername(baseActivity);
		heartRequest.targetUserName = targetUserName;
		heartRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		
		invokeAddHeart(heartRequest,connectionId);
	}
	
	private void initRemoveHeart(String targetUserName,String connectionId){
		
		RemoveHeartRequest removeHeartRequest = new RemoveHeartRequest();
		removeHeartRequest.userName = PreferenceUtil.getUsername(baseActivity);
		removeHeartRequest.targetUserName = targetUserName;
		removeHeartRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		
		invokeRemoveHeart(removeHeartRequest,connectionId);
	}
	
	/**
	 * Shared by the add-heart and remove-heart tasks, which it tells apart by `source`. progress
	 * is found in onTaskBegin, so onTaskComplete relies on onTaskBegin having run first. On
	 * failure, the result is cast to Response to read the server error message.
	 */
	public class HeartListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
		RelativeLayout progress;
		String connectionId;
		
		public HeartListener(String connectionId) {
			this.connectionId = connectionId;
		}
		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		public void onTaskComplete(TalroraAsyncTask talroraTask,
				Object[] params, int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			
			if (isSuccess) {
				
				switch (source) {
				case TalroraAsyncTask.TASK_MESSAGE_ADDHEART:
					
					baseActivity.trackEvent("Added to Favorites", "Added to Favorites", "Added to Favorites");
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
					showSuccessToast(getResources().getString(R.string.messages_notify_addedtofav));
					try {
					dbAdapter.addHeartLocal(connectionId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// After the local heart change, the loader is destroyed and created again, so
					// the next query reads the updated table.
					getLoaderManager().destroyLoader(MESSAGES_LOADER);
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);

					break;
				case TalroraAsyncTask.TASK_MESSAGE_REMOVEHEART:
					
					baseActivity.trackEvent("Removed From Favorites", "Removed From Favorites", "Removed From Favorites");
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
					
					try{
					dbAdapter.removeHeartLocal(connectionId);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					showSuccessToast(getResources().getString(R.string.messages_notify_removedfromfav));
					getLoaderManager().destroyLoader(MESSAGES_LOADER);
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
					break;
					
				}
			} else {
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}

		}

	}
	
	/**
	 * Sends messageStarted "N" for the target. toUserId and type go to StartMessageListener, which
	 * applies the same change locally once the server call succeeds.
	 */
	private void initStartMessage(String targetEmail, String toUserId, String type){
		
		MessageStartRequest messageStartRequest = new MessageStartRequest();
		messageStartRequest.userName = PreferenceUtil.getUsername(baseActivity);
		messageStartRequest.targetUserName = targetEmail;
		messageStartRequest.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		messageStartRequest.messageStarted = "N";
		invokeStartMessage(messageStartRequest, toUserId, type);
	}
	
	/**
	 * Builds a chat-room status request from the stored username and session key. Its result is
	 * handled by MessagesTaskListener, which switches the activity's chat room online or offline.
	 */
	private void initChatRoomStatus(){
		String username = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		
		ChatRoomRequest chatRoomRequest = new ChatRoomRequest();
		chatRoomRequest.userName = username;
		chatRoomRequest.sessionKey = sessionKey;
		
		invokeChatRoomStatus(chatRoomRequest);
	}
	
	private void invokeChatRoomStatus(ChatRoomRequest chatRoomRequest){
		
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, TalroraAsyncTask.TASK_CHECK_CHATROOM,
				new MessagesTaskListener());
		// THREAD_POOL_EXECUTOR lets this task run alongside others instead of waiting on
		// AsyncTask's default serial executor. The other task starters below use it too.
		talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				chatRoomRequest);
	}
	
	private void invokeStartMessage(MessageStartRequest messageStartRequest, String toUserId, String type){
		
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, TalroraAsyncTask.TASK_STARTMESSAGE,
				new StartMessageListener(toUserId,type));
		talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				messageStartRequest);
	}
	
	/**
	 * Applies a successful delete to the local data: messageStarted is set to "N" on the
	 * connection, that contact's chat messages are removed, and the favorites copy is also updated
	 * for favorites rows. The local updates come before restartLoader so the new query sees them.
	 * Any exception on this path is only logged, which also skips the reload.
	 */
	public class StartMessageListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
		RelativeLayout progress;
		String toUserId;
		String type;
		
		public StartMessageListener(String toUserId,String type) {
			this.toUserId = toUserId;
			this.type = type;
		}
		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		public void onTaskComplete(TalroraAsyncTask talroraTask,
				Object[] params, int source, boolean isSuccess, Object result) {
			progress.setVisibility(View.GONE);
			
			if (isSuccess) {
				try{
					dbAdapter.updateMessageStarted(toUserId, "N");
					dbAdapter.deleteChatMessages(chatDetails.chatUserId, toUserId);
					if(type.equals(MESSAGES_TYPE_FAVORITES)){
					dbAdapter.updateMessageStartedFav(toUserId, "N");
					}
					getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);
					showSuccessToast(getResources().getString(R.string.messages_notify_delete));
					getRecyclerView().resetAll(layoutManager);
				}catch(Exception e){
					e.printStackTrace();
				}
				
					
			} else {
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}

		}

	}
	
	/**
	 * The server request and the local update after it both use the same HeartListener, built for
	 * this connectionId.
	 */
	private void invokeAddHeart(HeartRequest heartRequest,String connectionId){
		
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, TalroraAsyncTask.TASK_MESSAGE_ADDHEART,
				new HeartListener(connectionId));
		talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				heartRequest);
	}
	
	private void invokeRemoveHeart(RemoveHeartRequest removeHeartRequest,String connectionId){
		
		TalroraAsyncTask talroraAsyncTask = new TalroraAsyncTask(
				baseActivity, TalroraAsyncTask.TASK_MESSAGE_REMOVEHEART,
				new HeartListener(connectionId));
		talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				removeHeartRequest);
	}
	
	
	/**
	 * Fetches favorites from the server. It runs when the favorites mode is chosen and after every
	 * successful connections save.
	 */
	private void invokeGetFavoritesTask(){
		
		FavoritesRequest request = new FavoritesRequest();
		request.userName = PreferenceUtil.getUsername(baseActivity);
		request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		
		TalroraAsyncTask connectionsAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_GETFAVORITES, new MessagesTaskListener());
		connectionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		
	}
	
	/**
	 * Starts the refresh chain: connections are fetched and saved, the list reloads, then
	 * favorites are fetched, saved and the list reloads again.
	 */
	private void invokeGetConnectionsTask(){
		
		ConnectionRequest request = new ConnectionRequest();
		request.userName = PreferenceUtil.getUsername(baseActivity);
		request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		
		TalroraAsyncTask connectionsAsyncTask = new TalroraAsyncTask(baseActivity, TalroraAsyncTask.TASK_GET_CONNECTIONS, new MessagesTaskListener());
		connectionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}
	
	
	/**
	 * Handles results of the connections, favorites and chat-room tasks, with a new instance for
	 * each task. On failure it still reloads from local data, and it shows an error toast only for
	 * the connections and favorites tasks.
	 */
	public class MessagesTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {

		private RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			
			// the chat room status check runs without a progress indicator
			if(source != TalroraAsyncTask.TASK_CHECK_CHATROOM){
				progress.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask talroraTask, Object[] params,	int source, boolean isSuccess, Object result) {
			// Hidden for every source, including the chat-room check, which never showed it.
			progress.setVisibility(View.GONE);

			if (isSuccess) {

				switch (source) {
				
				case TalroraAsyncTask.TASK_GET_CONNECTIONS:
					processConnectionResponse((ConnectionResponse) result);
					break;
				case TalroraAsyncTask.TASK_GETFAVORITES:
					processFavoritesResponse((FavoritesResponse) result);
					break;
				case TalroraAsyncTask.TASK_CHECK_CHATROOM:
					processChatRoomResponse((ChatRoomResponse) result);
					break;
				}
			} else {
				
				getLoaderManager().restartLoader(MESSAGES_LOADER, null, Messages.this);

				String error = null ;
				switch (source) {

				case TalroraAsyncTask.TASK_GET_CONNECTIONS:
				case TalroraAsyncTask.TASK_GETFAVORITES:
					
					error = ((Response) result).serverErrorMessage;
					showErrorToast(error);
					
					break;

				}

				
			}
		}

	}
	
	/**
	 * If saving throws, neither the reload nor the favorites fetch runs, and the exception is only
	 * logged.
	 */
	private void processConnectionResponse(ConnectionResponse response){
		
		try {
			dbAdapter.saveConnectionsList(response);
			getLoaderManager().restartLoader(MESSAGES_LOADER, null, this);
			invokeGetFavoritesTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void processFavoritesResponse(FavoritesResponse response){
		
		try {
			// Saving comes before the restart so the favorites query reads the new rows.
			dbAdapter.saveFavoritesList(response);
			getLoaderManager().restartLoader(MESSAGES_LOADER, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * isDeleted "N" marks the chat room online. Any other value marks it offline.
	 */
	private void processChatRoomResponse(ChatRoomResponse response){
		if(response.isDeleted.equals("N")){
		baseActivity.setChatroomOnline();
		}else{
		baseActivity.setChatroomOffline();	
		}
		
		
	}

	/**
	 * Only delegates to the superclass. Nothing is rebuilt here on a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
