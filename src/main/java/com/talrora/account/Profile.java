/*
 * Shows a user profile screen: the signed-in user's own profile when the fragment has no
 * arguments, or another user's profile, with the mode set by the "button_action" argument.
 * onCreateView inflates the layout, and initView sets the buttons for the mode and starts the
 * profile request. Each network call runs as a TalroraAsyncTask tagged with a numeric source, and
 * GetProfileTaskListener routes each finished source to a process method that updates views,
 * DBAdapter tables and preferences. The fields pageAction, blockedStatus and bookmarkStatus are
 * read whenever the options menu or popup is built, so the handlers that change them call
 * invalidateOptionsMenu. A newer master data version in the fetched profile triggers a master data
 * refetch.
 */
package com.talrora.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrora.activity.R;
import com.talrora.authentication.AuthAsyncTask;
import com.talrora.chat.ChatConstants;
import com.talrora.chat.OneToOneChat;
import com.talrora.customviews.CustomProgressBar;
import com.talrora.customviews.HoloCircularProgressBar;
import com.talrora.db.DBAdapter;
import com.talrora.util.AES256Cipher;
import com.talrora.util.BaseFragment;
import com.talrora.util.GPSTracker;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.RemoveHeartRequest;
import com.talrora.vo.Response;
import com.talrora.vo.UnblockUserRequest;
import com.talrora.vo.UserProfileDetails;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * One onClick handles the status text and the connect, accept and decline buttons; the alert
 * request codes used below are referenced here without qualification.
 */
public class Profile extends BaseFragment implements View.OnClickListener,AccountConstants,ChatConstants{
	
    /**
     * Created only for the user's own profile and added to a holder in the activity's layout, so
     * onDestroyView must remove it.
     */
    private ImageButton editProfile;
    private View view;
	/**
	 * pageAction picks the buttons and menus and is changed by the response handlers; on the own
	 * profile it stays null. type and chatid come from the arguments and are used to look up
	 * stored connection details when a chat is opened.
	 */
	private String pageAction,type,chatid;
	/**
	 * "Y" means the shown user is bookmarked. It starts empty rather than null so the
	 * equalsIgnoreCase calls in showPopup and onCreateView work when no bookmark value was given.
	 */
	private String bookmarkStatus="";
	/**
	 * Set from the arguments only in the connected modes; the block and unblock handlers later
	 * switch it between "Y" and "N".
	 */
	private String blockedStatus;
	/**
	 * "1" hides the match percentage text and the match wheel.
	 */
	private String matchDisabled="0";
	/**
	 * "y" hides the bookmark icon, the bookmark popup items and the options menu in connect mode.
	 * When arguments exist this default is replaced by the bundle value, which may be null.
	 */
	private String fromGroupChat="y";
	private ObjectAnimator progressBarAnimator;
	private ProgressBar progress;
	boolean check=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null arguments are treated as viewing one's own profile throughout this class.
		Bundle bundle=getArguments();
		if(bundle!=null){
			pageAction=bundle.getString("button_action");
			type=bundle.getString("type");
			chatid=bundle.getString("chatid");
			matchDisabled=bundle.getString("1");
			fromGroupChat=bundle.getString("y");
		//Button action value is used to tell which button is clicked when user is launching the profile for specific users
		 	if(pageAction.equals("connected")||pageAction.equals("connect_from_connection")){
				// Only read in the two connected modes, which are also the only popup branches
				// that test it.
				blockedStatus=bundle.getString("blocked_status");
				ILog.i("block status",blockedStatus);
	            
	    	}else if(pageAction.equals("connect")){
	    		 // Defaults to "" when the key is missing, so later comparisons never see null
	    		 // from this branch.
	    		 bookmarkStatus=bundle.getString("bookmark","");
	    	}
		}
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment

		view=inflater.inflate(R.layout.user_profile, container,false);
		
		// view must be assigned first, because initView and everything it calls find their widgets
		// through view.
		initView();
		
		if(savedInstanceState!=null){
        
		  // The saved value overrides the icon that initView set from the arguments, so a bookmark
		  // toggled before recreation is kept.
		  bookmarkStatus=savedInstanceState.getString("bookmark");
		  if(bookmarkStatus.equalsIgnoreCase("Y")&&!bookmarkStatus.isEmpty())
			getBookmarkStatusImage().setImageResource(R.drawable.ic_bookmark_tick);
		  else
			getBookmarkStatusImage().setImageResource(R.drawable.ic_bookmark);  	
		}
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because the bookmark handlers can change the value after the arguments were read.
		outState.putString("bookmark", bookmarkStatus);
	}

	private void initView(){
		
		if(pageAction!=null){
			if(pageAction.equals("connect")){
			 
			 // Connect mode opened from a group chat gets no options menu. onTaskComplete applies
			 // the same rule again after each successful response, because it calls
			 // setHasOptionsMenu.
			 if(fromGroupChat!=null&&fromGroupChat.equalsIgnoreCase("y")){
				 setHasOptionsMenu(false);
			 }
			}
		}
		 setToolbarTitle("");
		 // Sets up the mode-specific buttons and sends the profile request; the text fields stay
		 // empty until the response arrives.
		 invokeGetProfileTask();
		 
		//Setting The Listeners
		
			getAcceptButton().setOnClickListener(this);
			getDeclineButton().setOnClickListener(this);
			getConnectButton().setOnClickListener(this);
			// Only on the own profile can the status text be tapped to change one's online status.
			if(getArguments()==null)
			getStatusDetails().setOnClickListener(this);
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_online_txt:
             changeOnlineStatus();
			break;
		case R.id.button_connect:
				// The connect button has two roles. In connect mode it sends a connection request,
				// and in connect_from_connection mode it opens a one-to-one chat.
				if(pageAction.equals("connect")){
				 // The target email is read from the email text view, which
				 // processUserProfileResponse fills. Before that the text is empty and the request
				 // methods send nothing.
				 invoke_connection_request_task(Util.getText(getEmailTxt()));
				}else if(pageAction.equals("connect_from_connection")){
					initiateChat();
				}
			break;
		case R.id.button_decline:	
			invoke_decline_request_task(Util.getText(getEmailTxt()));
			break;
		case R.id.button_accept:	
			invoke_accept_request_task(Util.getText(getEmailTxt()));
			break;
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//Handles the top right corner menu button of the profile
	
		if(getArguments()!=null){
		// Only the three connection modes get the overflow menu; the own profile and the pending
		// modes get none.
		if(pageAction.equals("connect")||pageAction.equals("connected")||pageAction.equals("connect_from_connection")){
		inflater.inflate(R.menu.menu_profile, menu);
		}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.action_more:
			showPopup();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void showPopup(){
		// The popup is anchored to the toolbar's overflow item view, which is found in the
		// activity by the menu item's id.
		View menuItemView = getActivity().findViewById(R.id.action_more); // SAME ID AS MENU ID
		PopupMenu popup = new PopupMenu(getActivity(), menuItemView);
		MenuInflater inflate=popup.getMenuInflater();
		
		// Popup items are addressed by index 0 to 5, so reordering popup_menu_profile changes
		// which items these calls hide.
		if(getArguments()!= null){
		 	if(pageAction.equals("connect")){
			 inflate.inflate(R.menu.popup_menu_profile, popup.getMenu());
			 // Items 0 and 1 are shown one at a time: "Y" hides item 0 and shows item 1, and any
			 // other value does the reverse.
			 if(bookmarkStatus.equalsIgnoreCase("Y")){
				 
				 popup.getMenu().getItem(0).setVisible(false);
				 popup.getMenu().getItem(1).setVisible(true);
			 }else{
				 
				 popup.getMenu().getItem(0).setVisible(true);
				 popup.getMenu().getItem(1).setVisible(false);	 
			 }
			 
			 // Opened from a group chat, both items 0 and 1 are hidden whatever the bookmark
			 // state.
			 if(fromGroupChat!=null&&fromGroupChat.equalsIgnoreCase("y")){
				 
				 popup.getMenu().getItem(0).setVisible(false);
				 popup.getMenu().getItem(1).setVisible(false);	 
			 }
			 
			 // In connect mode items 2 to 5 are always hidden, so at most one of items 0 and 1 can
			 // appear.
			 popup.getMenu().getItem(2).setVisible(false);
			 popup.getMenu().getItem(3).setVisible(false);
			 popup.getMenu().getItem(4).setVisible(false);
			 popup.getMenu().getItem(5).setVisible(false);
		 }else if(pageAction.equals("connected")||pageAction.equals("connect_from_connection")){
			 inflate.inflate(R.menu.popup_menu_profile, popup.getMenu());
			 // Connected modes never show items 0 and 1.
			 popup.getMenu().getItem(0).setVisible(false);
			 popup.getMenu().getItem(1).setVisible(false);
			 
			 // When blocked, items 0, 1, 2, 4 and 5 are hidden and only item 3 remains. When not
			 // blocked, only item 3 is hidden, which leaves items 2, 4 and 5.
			 if(blockedStatus.equalsIgnoreCase("Y")){
				 popup.getMenu().getItem(1).setVisible(false);
				 popup.getMenu().getItem(2).setVisible(false);
				 popup.getMenu().getItem(4).setVisible(false);
				 popup.getMenu().getItem(5).setVisible(false);
			 }else{
				 popup.getMenu().getItem(3).setVisible(false);
			 }
		 }
		}
		 
			 popup.show();
		 
		 // The handler matches on item ids, not indexes. Blocking and removing a connection only
		 // open a confirmation alert here, and buttonOKClicked does the work.
		 popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			 @Override
			 public boolean onMenuItemClick(MenuItem item) {
		    	String message;	
		    	Bundle data;
		    	switch (item.getItemId()) {
		    	case R.id.action_bookmark:
		    		invoke_bookmark_user_request_task(Util.getText(getEmailTxt()));
		    	 return true;
		    	case R.id.action_block_user:
		    		// The alert names the user by the displayed profile name, for example "… Ann L
		    		// ?".
		    		message=getString(R.string.alert_block_user)+" "+Util.getText(getProfileName())+" ?";
					showAlertOkCancel(baseActivity,"Talrora",message,"YES","NO",ALERT_BLOCK_USER);
		    	 return true;
		    	    
		    	case R.id.action_remove_bookmark:
		    		invoke_remove_bookmark_user_request_task(Util.getText(getEmailTxt()));
		    	 return true;
		    	    
		    	case R.id.action_unblock_user:
		    		invoke_un_block_user_request_task(Util.getText(getEmailTxt()));
		        		return true;
		    	case R.id.action_report_abuse:
		    		ReportAbuse reportabuse=new ReportAbuse();
		    		data=new Bundle();
		    		data.putString("target_user",Util.getText(getEmailTxt()));
		    		reportabuse.setArguments(data);
		    		// The report screen receives the target user's email as "target_user".
		    		baseActivity.startFragmentWithoutAnimation(reportabuse, "Report Abuse", true);
		    		return true;
		    	case R.id.action_remove_connection:
		    		message=getString(R.string.alert_remove_connection)+" ?";
					showAlertOkCancel(baseActivity,"Talrora",message,"YES","NO",ALERT_REMOVE_CONNECTION);
		    		return true;
		    	}   
		        // Any item not listed above is consumed without any action.
		        return true;
			}
		});	
	}
	
	@Override
	public void buttonOKClicked(int requestCode) {
		super.buttonOKClicked(requestCode);
		switch(requestCode){
		case ALERT_BLOCK_USER:
		invoke_block_user_request_task(Util.getText(getEmailTxt()));	
		break;
		case ALERT_REMOVE_CONNECTION:
            // Removing a connection first finds the user's chat id from the email, then the stored
            // user type for that chat id.
            DBAdapter db=new DBAdapter(baseActivity);
		    String type="";
		    String to_chatid=null;
			try {
				to_chatid=db.getFromChatId(Util.getText(getEmailTxt()));
				type=db.getUserType(to_chatid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    // Type "3" removes the connection directly. Any other type, including "" when the
		    // lookup threw, first removes the heart through initRemoveHeart, and HeartListener
		    // then sends the removal request.
		    if(type.equalsIgnoreCase("3"))
		     invoke_remove_connection_request_task(Util.getText(getEmailTxt()));
		    else
		     initRemoveHeart(Util.getText(getEmailTxt()),to_chatid);
		        
		break;
		
		}
	}
	
	/**
	 * These getters call findViewById on each use and do not cache. They need view to be inflated,
	 * and most of them search only this fragment's layout.
	 */
	private ImageView getProfileAvtarImage(){
		return (ImageView)view.findViewById(R.id.profile_avatar_img);
	}
	
	private ImageView getBookmarkStatusImage(){
		return (ImageView)view.findViewById(R.id.profile_bookmark_status);
	}
	
	private View getOnlineStatusView(){
		return view.findViewById(R.id.messages_status);
	}
	
	private TextView getMatchesPercentTxt(){
		return (TextView)view.findViewById(R.id.profile_matches_percentage);
	}
	
	private TextView getProfileName(){
		return (TextView)view.findViewById(R.id.profile_name_txt);
	}
	
	private TextView getProfileIAm(){
		return (TextView)view.findViewById(R.id.profile_i_am_txt);
	}
	
	private TextView getProfileCancerType(){
		return (TextView)view.findViewById(R.id.profile_cancer_type);
	}
	
	private TextView getProfileTreatmentType(){
		return (TextView)view.findViewById(R.id.profile_treatement_type);
	}
	
	private TextView getProfileCreatedDate(){
		return (TextView)view.findViewById(R.id.profile_created_date_txt);
	}
	
	private TextView getLastSeenDate(){
		return (TextView)view.findViewById(R.id.profile_last_seen_date_txt);
	}
	
	private TextView getProfileRecommendedBy(){
		return (TextView)view.findViewById(R.id.profile_recommended_by_txt);
	}
	
	private TextView getProfileGenderAge(){
		return (TextView)view.findViewById(R.id.profile_age_gender);
	}
	
	private TextView getProfilePlace(){
		return (TextView)view.findViewById(R.id.profile_place);
	}
	
	private TextView getProfileAbout(){
		return (TextView)view.findViewById(R.id.profile_aboutme);
	}
	
	private TextView getStatusDetails(){
		return (TextView)view.findViewById(R.id.profile_online_txt);
	}
	
	private ImageButton getAddButton(){
		return (ImageButton)view.findViewById(R.id.add_button);
	}
	
	private RelativeLayout getFloatingButtonHolder(){
		// Unlike the other getters, this searches the activity's layout, because the holder lives
		// outside the fragment's view.
		return (RelativeLayout)baseActivity.findViewById(R.id.floatingbutton_holder);
	}
	
	private HoloCircularProgressBar getCircularProgressbar(){
		return (HoloCircularProgressBar)view.findViewById(R.id.holoCircularProgressBar);
	}
	
	private RelativeLayout getButtonContainer(){
		return (RelativeLayout)view.findViewById(R.id.button_layout);
	}
	
	private RelativeLayout getParentLayout(){
		return (RelativeLayout)view.findViewById(R.id.parentlayout);
	}
	
	private LinearLayout getAcceptDeclineButtonLayout(){
	  return (LinearLayout)view.findViewById(R.id.accept_decline_layout);
	}
	
	private Button getConnectButton(){
		return (Button)view.findViewById(R.id.button_connect);
	}
	
	private Button getAcceptButton(){
		return (Button)view.findViewById(R.id.button_accept);
	}
	
	private Button getDeclineButton(){
		return (Button)view.findViewById(R.id.button_decline);
	}
	
	private Button getAlreadyRequestSentButton(){
		return (Button)view.findViewById(R.id.button_request_sent);
	}
	
	private TextView getEmailTxt(){
		// This view holds the shown user's email, which every request method below uses as the
		// target.
		return (TextView)view.findViewById(R.id.email);
	}
	
	/**
	 * Builds a round edit button with a white icon that fills the activity's floating button
	 * holder, and opens the profile editor when tapped.
	 */
	private void initFloatingActionBtn(){
		editProfile=new ImageButton(baseActivity);
		editProfile.setBackground(getResources().getDrawable(R.drawable.oval_ripple));
		editProfile.setImageResource(R.drawable.ic_edit_profile);
		editProfile.setColorFilter(Color.argb(255, 255, 255, 255)); 
		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	
		editProfile.setLayoutParams(layout); 
		getFloatingButtonHolder().addView(editProfile);

		// On API 21 and later the button is clipped to an oval R.dimen.diameter pixels across.
		// Older versions show only the oval background drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
		        @Override
		        public void getOutline(View view, Outline outline) {
		            int diameter = getResources().getDimensionPixelSize(R.dimen.diameter);
		            outline.setOval(0, 0, diameter, diameter);
		        }
		    };

		    editProfile.setOutlineProvider(viewOutlineProvider);
		    editProfile.setClipToOutline(true);
		}
		
		editProfile.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startEditProfile();
			}
			
		});
		
	}
	
	/**
	 * Opens a title-less dialog with two rows. Tapping one sends the new status and closes the
	 * dialog, and the result is handled as source 28.
	 */
	private void changeOnlineStatus(){
		final Dialog dialog = new Dialog(baseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.online_status_dialog);

        View.OnClickListener onClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  switch (v.getId()) {
				  case R.id.online_view:
					// Status 1 is sent for the online row and 2 for the offline row, and
					// processOnlineStatusResponse treats "1" as online.
					invokeOnlineStatusTask(1);
					dialog.dismiss();  
					break;
				  case R.id.offline_view:
					invokeOnlineStatusTask(2);	  
					dialog.dismiss();
				  break;
				  }
			}
		};
		
		  ((RelativeLayout) dialog.findViewById(R.id.online_view)).setOnClickListener(onClickListener);
		  ((RelativeLayout) dialog.findViewById(R.id.offline_view)).setOnClickListener(onClickListener);
        
        dialog.show();
	}
	
	private void invokeGetProfileTask(){
		// Defaults to the signed-in username. For another user's profile it is replaced by the
		// "username" argument.
		String username=PreferenceUtil.getUsername(baseActivity);

		Bundle bundle=getArguments();
		if(bundle!=null){
			 username=getArguments().getString("username");
			 if(pageAction.equals("pending_request")){
				// Pending incoming request: shows the accept and decline buttons and the bookmark
				// icon.
				getAcceptDeclineButtonLayout().setVisibility(View.VISIBLE);
				setBoomarkStatus();
			 }else if(pageAction.equals("pending_connection")){
				getAlreadyRequestSentButton().setVisibility(View.VISIBLE);
			 }else if(pageAction.equals("connect")){
				setBoomarkStatus();
				getConnectButton().setVisibility(View.VISIBLE);
			 }else if(pageAction.equals("connect_from_connection")){
				 // Counts the stored messages between the signed-in user's chat id and the target
				 // chat id. A count of 0, which is also the result when the lookup throws, labels
				 // the button "Start Conversation", and anything else gives "Continue
				 // Conversation".
				 DBAdapter dbAdapter=new DBAdapter(baseActivity);
				 int count=0;
					if(bundle!=null){
			    	String touser_chatid=getArguments().getString("chatid");
			    	try {
						count=dbAdapter.getMsgCount(PreferenceUtil.getUserChatId(baseActivity),touser_chatid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				 if(count==0)
			     getConnectButton().setText("Start Conversation");
				 else
				 getConnectButton().setText("Continue Conversation");
				getConnectButton().setVisibility(View.VISIBLE);
			 }
			 else if(pageAction.equals("connected")){
			 
			 }
		}else{
			// Own profile: adds the floating edit button and a chevron on the status text to show
			// that it can be tapped.
			initFloatingActionBtn();
			getStatusDetails().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cheveron, 0);
		}
		
		String session_key=PreferenceUtil.getSessionKey(baseActivity);
		
		// Source 8 is routed to processUserProfileResponse; the task receives the username and the
		// session key as plain string parameters.
		TalroraAsyncTask getUserProfileTask=new TalroraAsyncTask(baseActivity,8,new GetProfileTaskListener(null));
		getUserProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,username,session_key);
	}
	
	private void setBoomarkStatus(){
		//Shows bookmark only for the profiles which were only coming from a matches list
		
		getBookmarkStatusImage().setVisibility(View.VISIBLE);
		// Reads the bookmark flag from the arguments, not from the field. A missing value or
		// anything but "Y" shows the plain icon.
		if(getArguments().getString("bookmark")!=null&&getArguments().getString("bookmark").equalsIgnoreCase("Y")){
		  getBookmarkStatusImage().setImageResource(R.drawable.ic_bookmark_tick);
		 }else{
			 getBookmarkStatusImage().setImageResource(R.drawable.ic_bookmark);
		 }
		
		if(fromGroupChat!=null&&fromGroupChat.equalsIgnoreCase("y")){
			// Hides the icon after it is set, so group chat profiles never show it.
			getBookmarkStatusImage().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the chosen status as a string together with the stored username, registration status
	 * and session key, as source 28.
	 */
	private void invokeOnlineStatusTask(int status){
		
		 UserProfileDetails online_status_request=new UserProfileDetails();
		 online_status_request.userName=PreferenceUtil.getUsername(baseActivity);
		 online_status_request.regStatusName=PreferenceUtil.getRegistrationStatus(baseActivity);
		 // Converts the int to its decimal string, for example 2 becomes "2".
		 online_status_request.connectionStatusId=status+"";
		 online_status_request.sessionKey=PreferenceUtil.getSessionKey(baseActivity);
		 
		 TalroraAsyncTask online_status_task=new TalroraAsyncTask(baseActivity, 28, new GetProfileTaskListener(null));
		 online_status_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,online_status_request);
	}
	
	/**
	 * This and the next seven invoke methods share one pattern. They skip null or empty targets,
	 * build an UnblockUserRequest from the signed-in username, the target email and the session
	 * key, and differ only in the source number. Accept is source 17, handled by
	 * processAcceptRequestResponse.
	 */
	private void invoke_accept_request_task(String target_user_email){

		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			TalroraAsyncTask accept_request_task=new TalroraAsyncTask(baseActivity,17,new GetProfileTaskListener(null));
			accept_request_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_decline_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 18, handled by processDeclineRequestResponse.
			TalroraAsyncTask decline_request_task=new TalroraAsyncTask(baseActivity,18,new GetProfileTaskListener(null));
			decline_request_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_connection_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 23, handled by processSendRequestResponse.
			TalroraAsyncTask connection_request_task=new TalroraAsyncTask(baseActivity,23,new GetProfileTaskListener(null));
			connection_request_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_un_block_user_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 14, handled by processUnBlockUserResponse.
			TalroraAsyncTask unblock_user_task=new TalroraAsyncTask(baseActivity,14,new GetProfileTaskListener(null));
			unblock_user_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_block_user_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 24, handled by processBlockUserResponse.
			TalroraAsyncTask block_user_task=new TalroraAsyncTask(baseActivity,24,new GetProfileTaskListener(null));
			block_user_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_remove_connection_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 25. This is the only one of these that passes the email to the listener,
			// because processRemoveConnectionResponse deletes the local rows by that email.
			TalroraAsyncTask remove_connection_task=new TalroraAsyncTask(baseActivity,25,new GetProfileTaskListener(target_user_email));
			remove_connection_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_bookmark_user_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 26, handled by processBookmarkUserResponse.
			TalroraAsyncTask bookmark_user_task=new TalroraAsyncTask(baseActivity,26,new GetProfileTaskListener(null));
			bookmark_user_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	private void invoke_remove_bookmark_user_request_task(String target_user_email){
		
		if(target_user_email!=null&&!target_user_email.equals("")){
			String userName 	= PreferenceUtil.getUsername(baseActivity);
			String sessionKey 	= PreferenceUtil.getSessionKey(baseActivity);
			UnblockUserRequest request=new UnblockUserRequest();
			request.userName=userName;
			request.targetUserName=target_user_email;
			request.sessionKey=sessionKey;
			// Source 38, handled by processRemoveBookmarkUserResponse.
			TalroraAsyncTask remove_bookmark_task=new TalroraAsyncTask(baseActivity,38,new GetProfileTaskListener(null));
			remove_bookmark_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
		}
	}
	
	 /**
	  * Shared listener for every TalroraAsyncTask started here. It shows the progress overlay
	  * while a task runs and calls the process method that matches the source number.
	  */
	 public class GetProfileTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener{

		private RelativeLayout progress;
		/**
		 * Extra value passed through to handlers: the "0" or "1" flag for source 9, and the target
		 * email for source 25.
		 */
		private String data=null;
		
		public GetProfileTaskListener(String data){
			this.data=data;
		}
		
		@Override
		public void onTaskBegin(int source){
		super.onTaskBegin(source);

		// onTaskComplete hides the overlay stored here, so it relies on this method having run
		// first for the same listener.
		progress=(RelativeLayout)view.findViewById(R.id.progress_bar_layout);
		progress.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onTaskComplete(TalroraAsyncTask authTask, Object[] params,int source, boolean isSuccess,Object result) {
		
			if(isSuccess){
				// The profile content stays hidden until the first successful response. Any later
				// success keeps it visible.
				getParentLayout().setVisibility(View.VISIBLE);
				
				// After each success the options menu is turned back on, except in connect mode
				// from a group chat.
				if(pageAction!=null&&pageAction.equals("connect")&&fromGroupChat!=null&&fromGroupChat.equalsIgnoreCase("y")){
					setHasOptionsMenu(false);
				}else{
					setHasOptionsMenu(true);
				}
				
				switch(source){
				
				case 8:
					processUserProfileResponse((UserProfileDetails)result);
				break;
				case 9:
					processConnectionResponse((ConnectionResponse)result,data);
				break;
				case 17:
					processAcceptRequestResponse((UnblockUserRequest)result);
				break;
				case 18:
					processDeclineRequestResponse((UnblockUserRequest)result);
				break;
				case 23:
					processSendRequestResponse();
				break;
				case 13:
					processBlockedUsersResponse((BlockedUsersResponse)result);
				break;
				case 14:
					processUnBlockUserResponse((UnblockUserRequest)result);
				break;
				case 24:
					processBlockUserResponse();
				break;
				case 25:
					processRemoveConnectionResponse(data);
				break;
				case 26:
					processBookmarkUserResponse();
				break;
				case 38:
					processRemoveBookmarkUserResponse();
				break;
				case 28:	
				  processOnlineStatusResponse((UserProfileDetails)result);
				break;
				case 6:
					processUpdateResponse((UserProfileDetails)result);
				break;
				}
			}else{
				// On failure the result is cast to Response to read the server's error message for
				// the toast.
				String msg=((Response)result).serverErrorMessage;
				showErrorToast(msg);
			}
			
			// The overlay is hidden after both success and failure.
			progress.setVisibility(View.GONE);
     	}
	}
	
	 /**
	  * Handles only the master data fetch. Unlike the other listeners it shows no progress overlay
	  * and reports errors through the activity's toast.
	  */
	 public class MasterDataTaskListener extends AuthAsyncTask.AuthenticateAsyncTaskListener{
			private RelativeLayout progress;

			@Override
			public void onTaskBegin(int source){
			super.onTaskBegin(source);
			}

			@Override
			public void onTaskComplete(AuthAsyncTask authTask, Object[] params,int source, boolean isSuccess,Object result) {
				if(isSuccess){
					switch(source){
					
					case AuthAsyncTask.TASK_MASTER_DATA_FETCH:
						processMasterDataResponse((MasterDataResponse)result);
					break;
					}
				}else{
					String msg=((Response)result).serverErrorMessage;
					baseActivity.showErrorToast(msg);
				}
		    }
		}
	 
	 /**
	  * Handles source 6, the location update, by logging the returned location; no view changes.
	  */
	 private void processUpdateResponse(UserProfileDetails profileDetails){
		ILog.i("Android success", profileDetails.location); 
	 }
	 
	 /**
	  * Stores the returned registration status, then updates the cached user row and the status
	  * views. If no row is cached, the response is saved as a new row and the views keep their old
	  * text.
	  */
	 private void processOnlineStatusResponse(UserProfileDetails profileDetails){
		
		    PreferenceUtil.setRegistrationStatus(baseActivity,profileDetails.regStatusName);
			DBAdapter dbadpter=new DBAdapter(baseActivity);
			try {
				
				UserProfileDetails savedUser=dbadpter.getUserDetails(profileDetails.userName);
				
				if(savedUser!=null){
					savedUser.connectionStatusId=profileDetails.connectionStatusId;
					savedUser.userName=profileDetails.userName;
					savedUser.regStatusName=profileDetails.regStatusName;
					dbadpter.updateUserDetails(savedUser);
					
					// "1" shows Online with the online background; any other value shows Offline.
					if(profileDetails.connectionStatusId.equals("1")){
						 getStatusDetails().setText("Online");
						 getOnlineStatusView().setBackground(getResources().getDrawable(R.drawable.status_online));
				    }else{
						 getStatusDetails().setText("Offline");
						 getOnlineStatusView().setBackground(getResources().getDrawable(R.drawable.status_offline));
					}
				}else{
			    //saving in the local db
				dbadpter.saveUserDetails(profileDetails);
				}	
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	      
	 }
	 
	/**
	 * Fills the whole screen from the fetched profile, caches it, starts the avatar download, and
	 * refetches master data when its version has changed.
	 */
	private void processUserProfileResponse(UserProfileDetails userProfileDetails){
	
		getButtonContainer().setVisibility(View.VISIBLE);
		
		 try {
				
				DBAdapter dbadpter=new DBAdapter(baseActivity);
				// Caches the fetched details; a database failure is only logged and the screen is
				// still filled.
				dbadpter.updateUserDetails(userProfileDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		Bundle bundle=getArguments();
		// Other users show first name plus last initial, e.g. "Ann" and "lee" give "Ann L"; an
		// empty last name gives no initial. Your own profile, with no arguments, uses the full
		// last name below.
		String name=Util.getDisplayName(userProfileDetails.firstName, userProfileDetails.lastName);
	
		if(bundle!=null){
	 	// In connect mode the match text comes from the arguments, for example "72" gives "72%
	 	// Match". It is hidden when matchDisabled is "1".
	 	if(getArguments().getString("button_action").equals("connect")){
		
	 		String matches_percentage=bundle.getString("matches_percentage");
	    	getMatchesPercentTxt().setVisibility(View.VISIBLE);
		    getMatchesPercentTxt().setText(matches_percentage+"% Match");
		    if(matchDisabled!=null&&matchDisabled.equals("1"))
		    	getMatchesPercentTxt().setVisibility(View.GONE);
		 	}
	 	}else{
	 	name=userProfileDetails.firstName+" "+userProfileDetails.lastName;
		} 	
		
		getProfileName().setText(name);
		// Join date text, formatted by Util.formateDate and placed after the matches_join_date_txt
		// label.
		getProfileCreatedDate().setText(getString(R.string.matches_join_date_txt)+" "+Util.formateDate(userProfileDetails.createDate));
		// Runs before the location text is used, because locationCheck may replace
		// userProfileDetails.location with the cached one.
		locationCheck(userProfileDetails);
		getProfileAbout().setText(userProfileDetails.aboutMe);
		getEmailTxt().setText(userProfileDetails.email);
		// For example a heartCount of 5 gives "Recommended by 5 users ".
		getProfileRecommendedBy().setText("Recommended by "+userProfileDetails.heartCount+" users ");
		if(userProfileDetails.connectionStatusId.equals("1")){
		 getStatusDetails().setText("Online");
	    }else{
		 getStatusDetails().setText("Offline");
		}
		
		// Each property sets one view according to its type id, with labels looked up in the local
		// master data. If two properties have the same type id, the later one's text wins.
		ArrayList<UserProfileDetails.Properties> userProfile=userProfileDetails.properties;
		for(UserProfileDetails.Properties userProfileDetail : userProfile){
			
			if(userProfileDetail.propertyTypeId.equals("1")){
				String gender=getPropertyTypeValue(userProfileDetail.propertyTypeId,userProfileDetail.id);
				// Shows the result of Util.ageCalcuate, then " , ", then the gender label.
				getProfileGenderAge().setText(Util.ageCalcuate(userProfileDetails.dateOfBirth)+" , "+gender);
			}
			if(userProfileDetail.propertyTypeId.equals("5")){
				
				String iam=getPropertyTypeValue(userProfileDetail.propertyTypeId,userProfileDetail.id);
				// The "Other (Please Explain)" label means the user typed their own text, stored
				// in other. It is decrypted, and if decryption throws the raw text stays.
				if(iam!=null&&iam.equalsIgnoreCase("Other (Please Explain)")){
					iam=userProfileDetail.other;
					try {
						// The free text is stored encrypted with AboutMe2's key.
						iam=AES256Cipher.decrypt_profile("YOUR_PROFILE_ENCRYPTION_KEY", iam);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// An empty result, whether from a failed lookup or an empty free text, shows the
				// not_available string.
				if(TextUtils.isEmpty(iam)){
					iam=getResources().getString(R.string.not_available);
				}
				getProfileIAm().setText(iam);
			}
			// Type 6 fills the cancer type view and follows the same steps as type 5.
			if(userProfileDetail.propertyTypeId.equals("6")){
				
				String cancer_type=getPropertyTypeValue(userProfileDetail.propertyTypeId,userProfileDetail.id);
				if(cancer_type.equalsIgnoreCase("Other (Please Explain)")){
					cancer_type=userProfileDetail.other;
					try {
						cancer_type=AES256Cipher.decrypt_profile("YOUR_PROFILE_ENCRYPTION_KEY", cancer_type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(TextUtils.isEmpty(cancer_type)){
					cancer_type=getResources().getString(R.string.not_available);
				}
				getProfileCancerType().setText(cancer_type);
			}
			if(userProfileDetail.propertyTypeId.equals("8")){
				
				String treatment_stage=getPropertyTypeValue(userProfileDetail.propertyTypeId,userProfileDetail.id);
				// Unlike types 5 and 6, decryption here happens after the empty check, so it is
				// also tried on master data labels, not only on free text.
				if(treatment_stage.equalsIgnoreCase("Other (Please Explain)")){
					treatment_stage=userProfileDetail.other;
				}
				
				if(TextUtils.isEmpty(treatment_stage)){
					treatment_stage=getResources().getString(R.string.not_available);
				}else{
					try {
						// Only non-empty treatment text is decrypted, with the key AboutMe2 encrypts
						// it with. If decryption throws, the stored text is displayed as is.
						treatment_stage=AES256Cipher.decrypt_profile("YOUR_PROFILE_ENCRYPTION_KEY", treatment_stage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				getProfileTreatmentType().setText(treatment_stage);
			}
		}
		 
		// Last seen is hidden when pageAction is null, as on the own profile.
		if(pageAction==null){
			getLastSeenDate().setVisibility(View.GONE);
	   }else{
		getLastSeenDate().setVisibility(View.VISIBLE);
		getLastSeenDate().setText(getString(R.string.matches_last_seen_date_txt)+" "+getLastSeen(userProfileDetails.lastSeenDate));   
	   }
		
		
		// Sets the status text again, together with the online indicator's background.
		if(userProfileDetails.connectionStatusId.equals("1")){
			getStatusDetails().setText("Online");
			getOnlineStatusView().setBackground(getResources().getDrawable(R.drawable.status_online));
	     }else{
			getStatusDetails().setText("Offline");
			getOnlineStatusView().setBackground(getResources().getDrawable(R.drawable.status_offline));
	     }
		
		AQuery aq = new AQuery(baseActivity);
		// 100 dp in pixels, for example 200 px at a density of 2.0. It is used as the download's
		// target width and the side of the square scaled avatar.
		final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		
		// URL is the stored avatar base URL followed by the master data value for type "13".
		String img_path=getAvtarImageValue(userProfileDetails.avatarImageId);
		
		// AQuery loads the image with memory and file caching and falls back to ic_avatar6. The
		// callback draws the match wheel only once a bitmap has arrived.
		aq.id(getProfileAvtarImage()).image(img_path, true,true,width,R.drawable.ic_avatar6, new BitmapAjaxCallback(){
		 @Override
			   protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
			     if(bm!=null){
			    getProfileAvtarImage().setVisibility(View.VISIBLE);   	 
			    // The bitmap is scaled to a width by width square, ignoring its own aspect ratio.
			    getProfileAvtarImage().setImageBitmap(Bitmap.createScaledBitmap(bm,width,width, true));
			    
			    Bundle bundle=getArguments();
			    if(bundle!=null){
			    	if(getArguments().getString("button_action").equals("connect")){
			    	String matches_percentage=bundle.getString("matches_percentage");
			    	// Converts the percentage argument to a fraction for the wheel, for example
			    	// "72" gives 0.72f.
			    	final float matches_fraction=Integer.parseInt(matches_percentage)*.01f;
			    	final CustomProgressBar wheel = (CustomProgressBar) view.findViewById(R.id.holoCircularProgressBar);
			    	if(matchDisabled!=null&&matchDisabled.equals("1"))
			    		wheel.setVisibility(View.GONE);
			    	else{
			    	Handler handler = new Handler();
			        // The wheel is shown and set 100 ms later instead of at once.
			        handler.postDelayed(new Runnable() {
			                   public void run() {
			                       wheel.setVisibility(View.VISIBLE);   
			                       wheel.setProgress(matches_fraction);
			                    }
			                  }, 100 );
			    	}
			    	
			        }
			     }
			   }
			  }
		     }
		   );
		
		String current_master_data_version=PreferenceUtil.getMasterDataVersion(baseActivity);
		String retreived_master_data_version=userProfileDetails.masterDataVersion;
		
		// Any difference from the stored version, higher or lower, triggers a full master data
		// fetch.
		if(!current_master_data_version.equals(retreived_master_data_version))
		 invokeMasterDataTask();
	}
	
	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" string as GMT and has Util.compareWithCurrentDate turn it into
	 * text. It returns null when the string does not parse.
	 */
	private String getLastSeen(String value){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String newvalue=null;
		try {
		    df.setTimeZone(TimeZone.getTimeZone("GMT"));	
		    Date valuetrue = df.parse(value);
		    newvalue = Util.compareWithCurrentDate(valuetrue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newvalue;
	}
	
	
	/**
	 * Looks up a master data label by property type and id, returning "" if the lookup throws.
	 */
	private String getPropertyTypeValue(String propertytypeid,String id){
		
		DBAdapter dbadpter=new DBAdapter(baseActivity);
		String typevalue="";
		try{
			typevalue=dbadpter.getMasterDataTypeValue(propertytypeid,id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return typevalue;
	}
	
	/**
	 * On a failed lookup the value is "" and the URL is just the base URL.
	 */
	private String getAvtarImageValue(String id){
		
		DBAdapter dbadpter=new DBAdapter(baseActivity);
		String image_value="";
		try{
			image_value=dbadpter.getMasterDataTypeValue("13",id);
		}catch (Exception e) {
		}
		return PreferenceUtil.getAvatarBaseUrl(baseActivity)+image_value;
	}
	
	/**
	 * The "editProfile" argument opens AboutMe1 in edit mode rather than its other mode.
	 */
	private void startEditProfile(){
		AboutMe1 about_me1= new AboutMe1();
        Bundle data= new Bundle();
        data.putString("editProfile", "editProfile");
        about_me1.setArguments(data);
		baseActivity.startFragmentWithoutAnimation(about_me1,"About Me1", true);
	}
	
	 @Override
	    public void onDestroyView() {
	    	super.onDestroyView();
	    	if(editProfile!=null)
	    	getFloatingButtonHolder().removeView(editProfile);
	       
	    }
	 
	 /**
	  * Builds the chat screen's arguments from the stored connection details for chatid and type.
	  * If the lookup throws, an empty details object is used and its fields go into the bundle as
	  * they are.
	  */
	 private void initiateChat(){
			 
		     OneToOneChat one_to_one_chat=new OneToOneChat();
		     Bundle bundle=getArguments(); 
		     Bundle tobundle=new Bundle();
		     DBAdapter dbAdapter=new DBAdapter(baseActivity);
		     ConnectionResponse.ConnectionDetails cd=new ConnectionResponse.ConnectionDetails();
		     
		     try {
				 cd=dbAdapter.getConnectionDetails(chatid,type);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			 
		     tobundle.putString("user_chat_id",cd.userChatId);
			 tobundle.putString("user_status",cd.connectionStatusName);
			 tobundle.putString("user_avatar_url",cd.avatarImageId);	
			 tobundle.putString("user_display_name",cd.displayName);
			 tobundle.putString("user_email",cd.email);
			 tobundle.putString("user_type",type);
		     one_to_one_chat.setArguments(tobundle);
		     baseActivity.startFragmentWithoutAnimation(one_to_one_chat,"One to one Chat", true);
		}
	
	 /**
	  * Reconciles the fetched location with the signed-in user's cached location, then shows a
	  * place name. The name comes from reverse geocoding the "latitude,longitude" text, or from
	  * the city when the geocoder finds nothing.
	  */
	 private void locationCheck(UserProfileDetails userProfileDetails){
		 
		 GPSTracker gpsTracker = new GPSTracker(baseActivity);
		 DBAdapter dbadpter=new DBAdapter(baseActivity);
		 //upadting the location of the user newly in location field
		 try {
			 // The cached row read here is the signed-in user's, whichever profile is shown.
			 UserProfileDetails profileDetails=dbadpter.getUserDetails(PreferenceUtil.getUsername(baseActivity));
			 // A null flag skips all three branches below and leaves the fetched location
			 // unchanged.
			 if(profileDetails.locationFlag!=null)
			 if(profileDetails.locationFlag.equalsIgnoreCase("y")&&gpsTracker.canGetLocation()){
				
				 if(profileDetails.location.equalsIgnoreCase(userProfileDetails.location)){
					 ILog.i("Location are equal and  Flag Y GPS ON");
				 userProfileDetails.location=profileDetails.location;
				 }else{
		        	ILog.i("Location are not equal and  Flag Y GPS ON");
		        	invokeUpdateProfileTask(profileDetails.location);
		          }
			 }else if(profileDetails.locationFlag.equalsIgnoreCase("y")&&!gpsTracker.canGetLocation()){
				 if(profileDetails.location.equalsIgnoreCase(userProfileDetails.location)){
					 ILog.i("Location are equal and  Flag Y GPS OFF");
				 userProfileDetails.location=profileDetails.location;
				 }else{
		        	ILog.i("Location are not equal and  Flag Y GPS OFF");
		        	invokeUpdateProfileTask(profileDetails.location);
		          }
			 }else{
				  ILog.i(" Flag N GPS OFF");
		          userProfileDetails.location=profileDetails.location;
			 }
			
			 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 
		 double latitude_double=0,longitude_double=0;
		 String latitude = null, longitude=null;
		 // For example "12.5,77.6" gives 12.5 and 77.6. A missing or invalid part leaves both
		 // coordinates at 0 and is not reported.
		 if(userProfileDetails.location!=null){
			 StringTokenizer tokens;
			try {
				tokens = new StringTokenizer(userProfileDetails.location,",");
			 latitude = tokens.nextToken();
			 longitude = tokens.nextToken();
			 latitude_double=Double.parseDouble(latitude);
			 longitude_double=Double.parseDouble(longitude);
			 ILog.i("latitude", latitude);
			 ILog.i("longitude", longitude);
			 
			} catch (Exception e) {
			}
		 }
		 
		  Geocoder geocoder;
		  List<Address> addresses;
		  geocoder = new Geocoder(baseActivity, Locale.getDefault());
          try{
        	  // Asks for at most one address. Any geocoder exception, including one from a null
        	  // list, leaves the place text unchanged.
        	  addresses = geocoder.getFromLocation(latitude_double, longitude_double, 1);
        	   
          
        	  if(addresses.size()>0)
        		 getProfilePlace().setText(addresses.get(0).getLocality());
        	  else
        		  getProfilePlace().setText(userProfileDetails.city);
        	  
          }catch(Exception e){
        	  
          }
	    }
	 
	/**
	 * Sends only the username, session key, registration status and new location, as source 6.
	 */
	private void invokeUpdateProfileTask(String updated_location){
		
		 UserProfileDetails userProfile=new UserProfileDetails();
		 userProfile.userName=PreferenceUtil.getUsername(baseActivity);
		 userProfile.sessionKey	= PreferenceUtil.getSessionKey(baseActivity);
		 userProfile.regStatusName=PreferenceUtil.getRegistrationStatus(baseActivity);
         userProfile.location=updated_location;
         
         TalroraAsyncTask update_profile_task=new TalroraAsyncTask(baseActivity,6,new GetProfileTaskListener(null));
		 update_profile_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userProfile);
	}
	
	/**
	 * Builds the heart removal request for the target email and passes the chat id on to the
	 * listener.
	 */
	private void initRemoveHeart(String to_mail,String to_chatid){
		RemoveHeartRequest request=new RemoveHeartRequest();
		request.userName=PreferenceUtil.getUsername(baseActivity);
		request.targetUserName=to_mail;
		request.sessionKey=PreferenceUtil.getSessionKey(baseActivity);
		invokeRemoveHeart(request,to_chatid);
	}

	private void invokeRemoveHeart(RemoveHeartRequest removeRequest,String to_chatid){

		// Source 30 is handled by HeartListener rather than GetProfileTaskListener, so that the
		// chat id is available when it finishes.
		TalroraAsyncTask talroraAsyncTask=new TalroraAsyncTask(baseActivity,30,new HeartListener(to_chatid));
	    talroraAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,removeRequest);
	}
	
	 /**
	  * Finishes the first step of removing a non-type-3 connection. On success it looks up the
	  * email, deletes the local heart, and sends the connection removal.
	  */
	 public class HeartListener extends TalroraAsyncTask.TalroraAsyncTaskListener{
			
		private String to_chatid;
		int position;
		
		public HeartListener(String to_chatid){
			this.to_chatid=to_chatid;
		}
		
		RelativeLayout progress;
		public void onTaskBegin(int source){
			super.onTaskBegin(source);
			progress=(RelativeLayout)view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
			
		}
		public void onTaskComplete(TalroraAsyncTask authenticateTask,Object[] params, int source, boolean isSuccess, Object result) {
			// The overlay is hidden first because the follow-up request shows it again through its
			// own listener.
			progress.setVisibility(View.GONE);

			if(isSuccess){
				DBAdapter db= new DBAdapter(baseActivity);
				
				switch(source){
				
				case 30:
					String email="";
					try {
						// If this lookup throws, email stays "" and the removal request below is
						// skipped by its empty check.
						email=db.getFromEmail(to_chatid);
						db.removeHeartLocal(to_chatid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					invoke_remove_connection_request_task(email);
					
				 break;
				}
			}else{
				String msg=((Response)result).serverErrorMessage;
				showErrorToast(msg);
			}
		}
	 }
	 
	 /**
	  * Lowers the stored request count by one, for example "3" becomes "2". It does not go below
	  * 0. Only when the count changes is the COUNTUPDATED broadcast sent, so receivers refresh
	  * their badges.
	  */
	 private void decrementCount(){
		 
		 String count=PreferenceUtil.getRequestCount(baseActivity,"requestCount");
		 if(count!=null){
		 int reqcount=Integer.parseInt(count);
		 if(reqcount!=0){ 
		   reqcount--;
		   PreferenceUtil.setRequestCount(baseActivity,"requestCount", reqcount+"");
		   Intent intent = new Intent();  
		     intent.setAction("com.talrora.activity.COUNTUPDATED");  
		     intent.putExtra("isCountUpdated", true);  
		   baseActivity.sendBroadcast(intent);
		 }
	   }
	 }
	 
     /**
      * Raises the stored request count by one, for example "2" becomes "3", and always broadcasts
      * when a count is stored.
      */
     private void incrementCount(){
		 
		 String count=PreferenceUtil.getRequestCount(baseActivity,"requestCount");
		 if(count!=null){
		 int reqcount=Integer.parseInt(count);
		   reqcount++;
		   PreferenceUtil.setRequestCount(baseActivity,"requestCount", reqcount+"");
		   Intent intent = new Intent();  
		     intent.setAction("com.talrora.activity.COUNTUPDATED");  
		     intent.putExtra("isCountUpdated", true);  
		   baseActivity.sendBroadcast(intent);
	   }
	 }
  
  /**
   * After accepting, it switches to connect_from_connection, refreshes the local connections with
   * flag "0" so the blocked list is not refetched, lowers the request count and leaves the screen.
   */
  private void processAcceptRequestResponse(UnblockUserRequest acceptRequestResponse){
	    showSuccessToast("Connection Request Accepted");
		getButtonContainer().setVisibility(View.GONE);
		getAcceptDeclineButtonLayout().setVisibility(View.GONE);
	    pageAction="connect_from_connection";
	    baseActivity.invalidateOptionsMenu();
	    invokeGetConnectionsTask("0");
		decrementCount();
		baseActivity.popBackstack();
  }
  
  /**
   * After declining, it shows the connect button, lowers the request count and leaves the screen.
   */
  private void processDeclineRequestResponse(UnblockUserRequest declineRequestResponse){
	   showSuccessToast("Connection Request rejected");
		  getAcceptDeclineButtonLayout().setVisibility(View.GONE);
			getConnectButton().setVisibility(View.VISIBLE);
		 decrementCount();
		 baseActivity.popBackstack();
	 }
  
  /**
   * After sending a request, it switches to pending_connection, which has no options menu, and
   * raises the request count.
   */
  private void processSendRequestResponse(){
	  showSuccessToast("Connection Request Sent");
	  getConnectButton().setVisibility(View.GONE);
	  getAlreadyRequestSentButton().setVisibility(View.VISIBLE);
	  pageAction="pending_connection";
	  baseActivity.invalidateOptionsMenu();
	  incrementCount();
 }
  
  //Blocked Users Methods & Service Handling
  
  private void invokeGetConnectionsTask(String extra_data){
		
	  	ConnectionRequest connection_list_request=new ConnectionRequest();
	    connection_list_request.userName=PreferenceUtil.getUsername(baseActivity);
	    connection_list_request.sessionKey=PreferenceUtil.getSessionKey(baseActivity);
		TalroraAsyncTask getConnectionListTask=new TalroraAsyncTask(baseActivity, 9, new GetProfileTaskListener(extra_data));
		getConnectionListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,connection_list_request);
    }
  
   /**
    * Source 13, handled by processBlockedUsersResponse, with the username and session key as plain
    * string parameters.
    */
   private void invokeGetBlockedUsersTask(){
		
	  	String userName=PreferenceUtil.getUsername(baseActivity);
	    String sessionKey=PreferenceUtil.getSessionKey(baseActivity);
		TalroraAsyncTask blockedUsersListTask=new TalroraAsyncTask(baseActivity, 13, new GetProfileTaskListener(null));
		blockedUsersListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userName,sessionKey);
  }
    
  /**
   * The callers shown here pass "0" or "1". With "1" the blocked list request starts before the
   * connections are saved locally.
   */
  private void processConnectionResponse(ConnectionResponse connectionResponse,String data){
	 
	    DBAdapter dbadpter=new DBAdapter(baseActivity);
        
        try {
        	if(data.equals("1"))
    		invokeGetBlockedUsersTask();
          //saving the connections in the local db
          dbadpter.saveConnectionsList(connectionResponse);
		} catch (Exception e) {
			 e.printStackTrace();
         }
    } 
   
  /**
   * Stores the fetched blocked users list in the local database.
   */
  private void processBlockedUsersResponse(BlockedUsersResponse blockedUsersResponse){
    	
       DBAdapter dbAdapter=new DBAdapter(baseActivity);
       try {
	      dbAdapter.saveBlockedUsersList(blockedUsersResponse);
	   } catch (Exception e) {
		e.printStackTrace();
	  }
   }
  
  /**
   * Marks the user as blocked, so the rebuilt popup shows only item 3, and refreshes both the
   * connections and the blocked list.
   */
  private void processBlockUserResponse(){
	  
	    baseActivity.trackEvent("Users Blocked", "Users Blocked", "Users Blocked");
	    showSuccessToast("Connection Blocked");
	    blockedStatus="Y";
	    baseActivity.invalidateOptionsMenu();
	    invokeGetConnectionsTask("1"); 
  }
  
  /**
   * Marks the user as unblocked, removes the local blocked row and refreshes the lists, then
   * rebuilds the menu.
   */
  private void processUnBlockUserResponse(UnblockUserRequest unblockUserResponse){
	  
	  baseActivity.trackEvent("Users UnBlocked", "Users UnBlocked", "Users UnBlocked");
	  showSuccessToast("Connection Unblocked");
	  blockedStatus="N";
	  processUnblockUserResponse(unblockUserResponse);
	  baseActivity.invalidateOptionsMenu();
 }
 
 /**
  * If deleting the blocked row throws, the refresh below is skipped as well.
  */
 private void processUnblockUserResponse(UnblockUserRequest unblockUserRequest){
	 
	    DBAdapter dbadpter=new DBAdapter(baseActivity);
		try {
			dbadpter.deleteBlockedUser(unblockUserRequest.targetUserName);
			invokeGetConnectionsTask("1");
		} catch (Exception e) {
			   e.printStackTrace();
	    }
 }
  
  /**
   * Deletes the local chat messages between the two users and the connected user's row, switches
   * to connect mode and leaves the screen.
   */
  private void processRemoveConnectionResponse(String target_email){
	  
	    showSuccessToast("Connection Removed");
	    baseActivity.trackEvent("Connections Removed", "Connections Removed", "Connections Removed");
	    DBAdapter dbadpter=new DBAdapter(baseActivity);
		
		try {
			    String chatid=dbadpter.getFromChatId(target_email);
				dbadpter.deleteChatMessages(PreferenceUtil.getUserChatId(baseActivity),chatid);
			    dbadpter.deleteConnectedUser(target_email);
		} catch (Exception e) {
				e.printStackTrace();
		}
				
	    pageAction="connect";
		getButtonContainer().setVisibility(View.VISIBLE);
		getConnectButton().setVisibility(View.VISIBLE);
		baseActivity.invalidateOptionsMenu();
		baseActivity.popBackstack();
  }
 
  /**
   * Updates the field and the icon so the popup and saved state match the new bookmark.
   */
  private void processBookmarkUserResponse(){
	  
	  baseActivity.trackEvent("Users Bookmarked", "Users Bookmarked", "Users Bookmarked");
	  showSuccessToast("User Bookmarked");
	  bookmarkStatus="Y";
	  getBookmarkStatusImage().setImageResource(R.drawable.ic_bookmark_tick);
  }
  
  /**
   * Sets "N", which the popup treats the same as any value other than "Y".
   */
  private void processRemoveBookmarkUserResponse(){
	  
	  baseActivity.trackEvent("Users Removed Bookmark", "Users Removed Bookmark", "Users Removed Bookmark");
	  bookmarkStatus="N";
	  showSuccessToast("Removed  Bookmark");
	  getBookmarkStatusImage().setImageResource(R.drawable.ic_bookmark); 
  }
  
   /**
    * Starts the master data fetch with no parameters; MasterDataTaskListener saves the result.
    */
   private void invokeMasterDataTask(){
		//Saving  master data into local db
		AuthAsyncTask getMasterDataTask=new AuthAsyncTask(baseActivity, AuthAsyncTask.TASK_MASTER_DATA_FETCH, new MasterDataTaskListener());
		getMasterDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
	   
   /**
    * Saves the master data and the avatar base URL that getAvtarImageValue uses. Any failure shows
    * the error_303 message.
    */
   private void processMasterDataResponse(MasterDataResponse result){
		
		try {
			 DBAdapter dbAdapter=new DBAdapter(baseActivity);
		     dbAdapter.saveMasterData(result);
		     PreferenceUtil.setAvatarBaseUrl(baseActivity, result.avatarImageUrl);
		     // Stored only once the master data is saved, so a failed save is fetched again.
		     PreferenceUtil.setMasterDataVersion(baseActivity, result.masterDataVersion);
	   }catch (Exception e) {
		     e.printStackTrace();
		     baseActivity.showErrorToast(getString(R.string.error_303));
	   }
	}
}
