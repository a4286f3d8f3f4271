/*
 * Runs one numbered service call off the main thread and reports the outcome to an optional
 * listener on the main thread. The task code given at construction picks the ServiceImpl method in
 * doInBackground, and the arguments passed to execute are cast by position for that code and kept
 * for the callback. A normal run returns the call's result or its request object. An exception, or
 * a code with no branch, becomes a Response instead. onPostExecute treats a Response as failure,
 * except when it holds a session-expired status: then it wipes the login data and local data and
 * restarts at SplashLogin instead of calling back.
 */
package com.talrora.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talrora.activity.SplashLogin;
import com.talrora.db.DBWipe;
import com.talrora.service.ServiceFactory;
import com.talrora.service.ServiceImpl;
import com.talrora.vo.AppActiveRequest;
import com.talrora.vo.BlockedUsersResponse;
import com.talrora.vo.ChangePasswordRequest;
import com.talrora.vo.ChatRoomActiveRequest;
import com.talrora.vo.ChatRoomRequest;
import com.talrora.vo.ChatRoomResponse;
import com.talrora.vo.CityList;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.FavoritesRequest;
import com.talrora.vo.FavoritesResponse;
import com.talrora.vo.FeedbackRequest;
import com.talrora.vo.FilterSettingsRequest;
import com.talrora.vo.HeartRequest;
import com.talrora.vo.InboxChangeStatusRequest;
import com.talrora.vo.InboxDeleteMessagesRequest;
import com.talrora.vo.InboxGetMessagesRequest;
import com.talrora.vo.InboxResponse;
import com.talrora.vo.MatchesDataResponse;
import com.talrora.vo.MessageStartRequest;
import com.talrora.vo.PendingRequestResponse;
import com.talrora.vo.RemoveHeartRequest;
import com.talrora.vo.ReportAbuseRequest;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.Response;
import com.talrora.vo.UnblockUserRequest;
import com.talrora.vo.UserDetailsRequest;
import com.talrora.vo.UserDetailsResponse;
import com.talrora.vo.UserProfileDetails;

import java.util.List;

public class TalroraAsyncTask extends AsyncTask<Object, Object, Object>{

	/**
	 * May be null; every callback checks for null first, so a task can run with no listener at
	 * all.
	 */
	private TalroraAsyncTaskListener talroraTaskListener;
	/**
	 * Used by ServiceFactory in the background and, when a session expires, cast to BaseActivity
	 * and Activity, so it must be such an activity whenever expiry can occur.
	 */
	private Context context;
	private int taskCode;
	/**
	 * Set by doInBackground to the execute arguments so onPostExecute can hand the same array
	 * back; it stays null until the background work begins.
	 */
	private Object[] params;
	
	/**
	 * The task code should be one of the TASK_ constants below; it fixes the branch that runs and
	 * is passed back as source in every callback.
	 */
	public TalroraAsyncTask( Context context, int taskCode, TalroraAsyncTaskListener talroraTaskListener )
	{
		this.talroraTaskListener = talroraTaskListener;
		this.context = context;
		this.taskCode = taskCode;
	}
	
	/**
	 * Runs on the main thread before doInBackground, so the listener hears of the start before any
	 * result arrives.
	 */
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		if( talroraTaskListener != null )
			talroraTaskListener.onTaskBegin(taskCode);
	}
	
	/**
	 * Each branch casts params by position; for example, TASK_REQUEST_COUNT expects params[0] as
	 * the username and params[1] as the session key, both Strings. A wrong type or too few
	 * arguments throws inside the try and ends as a Response.
	 */
	@Override
	protected Object doInBackground(Object... params) 
	{
		ServiceImpl sImpl = ServiceFactory.getServiceHandle(context);
		Exception e = null;
		Response response = null;
		this.params = params;
		try
		{
			// Branches that return null still count as success later, because null is not an
			// instance of Response.
			switch( taskCode )
			{
			case TASK_CHANGE_PASSWORD:
				ChangePasswordRequest changePassword = (ChangePasswordRequest)params[0];
				sImpl.changePassword( changePassword );
				return changePassword;
			case TASK_SEND_FEEDBACK:
				FeedbackRequest feedbackvo = (FeedbackRequest)params[0];
				sImpl.sendFeedback( feedbackvo );
				return null;  
			case TASK_CREATE_PASSCODE:
				UserProfileDetails createPasscode = (UserProfileDetails)params[0];
				sImpl.updateUserProfile( createPasscode );
				return createPasscode;
			case TASK_FILTER_SETTINGS:
				FilterSettingsRequest filterSettings = (FilterSettingsRequest)params[0];
				// Returns the settings object the server sends back, not the one passed in.
				filterSettings = sImpl.filterSettings( filterSettings );
				return filterSettings;
			case TASK_REQUEST_COUNT:
				String username = (String)params[0];
				String sessionKey = (String)params[1];
				RequestCountResponse rcountRes = sImpl.requestCount( username, sessionKey );
				return rcountRes;
			case TASK_UPDATE_PROFILE:
				UserProfileDetails profileDetails = (UserProfileDetails)params[0];
				sImpl.updateUserProfile( profileDetails );
		    return profileDetails;
			case TASK_GET_FILTER_SETTINGS:
				return sImpl.getFilterSettings((String)params[0], (String)params[1] );
			case TASK_GET_PROFILE:
				return sImpl.getUserProfileDetails((String)params[0], (String)params[1] );
			case TASK_GET_CONNECTIONS:
				ConnectionRequest connectionRequest = (ConnectionRequest)params[0];
	    	ConnectionResponse connections = sImpl.getConnectionsList(connectionRequest);
	    	// The request's start index is copied onto the response so the listener can tell which
	    	// page of rows arrived; a request started at 20 gives a response whose startIndex is
	    	// 20.
	    	connections.startIndex = connectionRequest.startIndex;
	    	return connections;                                           
			case TASK_LOGOUT:
				sImpl.logout( (String)params[0], (String)params[1] );
				return null;
			case TASK_ACTIVATE_ACCOUNT:
				sImpl.activateAccount( (String)params[0], (String)params[1] );
				return null;
			case TASK_DEACTIVATE_ACCOUNT:
			    sImpl.deactivateAccount( (String)params[0], (String)params[1] ); 
				return null;  
			case TASK_BLOCKED_USERS:
				BlockedUsersResponse bur = sImpl.getBlockedUsers( (String)params[0], (String)params[1] );
				return bur;
			case TASK_GET_CHAT_ROOM_USERS_COUNT:
				return sImpl.getChatRoomUsersCount((String)params[0]);
			case TASK_UNBLOCK_USER:
				UnblockUserRequest unblockUserRequest = (UnblockUserRequest)params[0];
				sImpl.unblockUser(unblockUserRequest);
				return unblockUserRequest;  
			case TASK_MATCHED_QUERY:
				// Here params[1] is an Integer query type, unlike the pair of Strings many other
				// codes take.
				Integer queryType = (Integer)params[1];
				MatchesDataResponse matches = sImpl.matchesGet( ( String ) params[ 0 ], queryType );				
				return matches;
			case TASK_REQUESTS:
				PendingRequestResponse rm = sImpl.getPendingRequests( (String)params[0], (String)params[1] );
				return rm;
			case TASK_ACCEPT_REQUEST:
				UnblockUserRequest acceptConnectionRequest = (UnblockUserRequest)params[0];
				sImpl.acceptRequest(acceptConnectionRequest);
				return acceptConnectionRequest;
			case TASK_DECLINE_REQUEST:
				UnblockUserRequest declineConnectionRequest = (UnblockUserRequest)params[0];
				sImpl.declineRequest(declineConnectionRequest);
				return declineConnectionRequest;  
			case TASK_INBOX_GET_MESSAGES:
				InboxGetMessagesRequest getMessageVO = (InboxGetMessagesRequest)params[0];
				InboxResponse inboxVO = sImpl.getInboxMessages(getMessageVO);
				return inboxVO;  
			case TASK_INBOX_DELETE_MESSAGES:
				InboxDeleteMessagesRequest deleteMsgvo = (InboxDeleteMessagesRequest)params[0];
				sImpl.deleteInboxMessages(deleteMsgvo);
				return null;  
			case TASK_INBOX_CHANGE_STATUS:
				InboxChangeStatusRequest changeStatusVO = (InboxChangeStatusRequest)params[0];
				sImpl.ChangeStatusInboxMessages(changeStatusVO);
				return null;  
			case TASK_DELETE_REQUEST:
				UnblockUserRequest deleteConnectionRequest = (UnblockUserRequest)params[0];
				sImpl.deleteRequest(deleteConnectionRequest);
				return deleteConnectionRequest;  
			case TASK_SEND_REQUEST:
				UnblockUserRequest sendConnectionRequest = (UnblockUserRequest)params[0];
				sImpl.sendRequest(sendConnectionRequest);
				return null;
			case TASK_BLOCK_USER:
				UnblockUserRequest blockUserRequest = (UnblockUserRequest)params[0];
				sImpl.blockUser(blockUserRequest);
				return null;	
			case TASK_REMOVE_CONNECTION:
				UnblockUserRequest removeRequest = (UnblockUserRequest)params[0];
				sImpl.removeConnection(removeRequest);
			  return removeRequest;  
			case TASK_BOOKMARK_USER:
				UnblockUserRequest bookmarkUserRequest = (UnblockUserRequest)params[0];
				sImpl.bookmarkUser(bookmarkUserRequest);
				return null;	
			case TASK_REPORT_ABUSE:
				ReportAbuseRequest reportAbusevo = (ReportAbuseRequest)params[0];
				sImpl.reportAbuse(reportAbusevo);
				return null;	  
			case TASK_ONLINE_STATUS:
				UserProfileDetails onlineStatusvo = (UserProfileDetails)params[0];
				sImpl.updateUserProfile(onlineStatusvo);
				return onlineStatusvo;
			    
			case TASK_MESSAGE_ADDHEART:
				HeartRequest addHeartRequestVo = (HeartRequest)params[0];
				sImpl.addHeart(addHeartRequestVo);
				return null;	  
			case TASK_MESSAGE_REMOVEHEART:
				RemoveHeartRequest removeHeartRequestVo = (RemoveHeartRequest)params[0];
				sImpl.removeHeart(removeHeartRequestVo);
				return null;  
			case TASK_CITY_LIST:
				String countryevo = (String)params[0];
				String userNamevo = (String)params[1];
				List<CityList> clistVO =  sImpl.cityList(countryevo,userNamevo);
				return clistVO;	   
			case TASK_CHECK_CHATROOM:
				ChatRoomRequest chatRoomRequest = (ChatRoomRequest)params[0];
				ChatRoomResponse chatdetailsVO = sImpl.checkChatRoom(chatRoomRequest);
				return chatdetailsVO;
			case TASK_STARTMESSAGE:
				MessageStartRequest messageStartvo = (MessageStartRequest)params[0];
				sImpl.startMessage(messageStartvo); 
				return messageStartvo;  
			case TASK_GETFAVORITES:
				FavoritesRequest favoriteRequest = (FavoritesRequest)params[0];
		    FavoritesResponse favouritesVo = sImpl.getFavoritesList(favoriteRequest);
		    return favouritesVo; 
			case TASK_FORGOT_PASSCODE:
				String forgotPasscode = (String)params[0];
				// The server's message string is returned as a non-Response, so onPostExecute
				// reports it as success.
				String message = sImpl.forgotPasscode(forgotPasscode);
		    return message; 
			case TASK_GET_USER_DETAILS:
				UserDetailsRequest detailsRequestVO = (UserDetailsRequest)params[0];
		    UserDetailsResponse userDetailsVO = sImpl.getUserDetails(detailsRequestVO);
		    return userDetailsVO;  
			case TASK_REMOVE_BOOKMARK_USER:
				UnblockUserRequest unBlockUserVo = (UnblockUserRequest)params[0];
		    sImpl.removebookmarkUser(unBlockUserVo);
		    return null;    
			case TASK_APP_ACTIVE:
				sImpl.appActive((AppActiveRequest)params[0]);
				return null; 
			case TASK_IS_ACTIVE_INCHATROOM:
				ChatRoomActiveRequest chatRoomActiveVO = (ChatRoomActiveRequest)params[0];
				sImpl.activeInChatroom(chatRoomActiveVO); 
				return null; 
			}
		}
		catch( Exception ex )
		{
		  // The exception is kept so the Response built below carries it to onPostExecute.
		  ex.printStackTrace();
		  e = ex;
		}
		// Reached after an exception, or when taskCode matches no case, such as TASK_COUNTRY_LIST;
		// in that case e stays null and the Response is built from null.
		response = new Response( e );
		return response;
	}
	
	/**
	 * The whole values array is passed to onTaskUpdate as a single Object.
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if( talroraTaskListener != null )
			talroraTaskListener.onTaskUpdate( taskCode, values );
	}
	
	/**
	 * Success is decided by the result's type. Any non-Response result, null included, gives
	 * success=true. A Response gives success=false unless its status is SESSION_EXPIRED.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try
		{
			if( talroraTaskListener != null )
			{
				if( result instanceof Response )
				{
					Response response = (Response)result;
					// status 13 sends the user back to login, except for the logout task itself
					if( response.statusCode == Response.SESSION_EXPIRED )
					{
						// For the logout task, an expired session skips the reset and redirect,
						// and the listener is told success=true.
						if( taskCode != TASK_LOGOUT)
						  navigateToLogin( response.serverErrorMessage );
						else
							talroraTaskListener.onTaskComplete( this, params, taskCode, true, result );
							
					}
					else
						talroraTaskListener.onTaskComplete( this, params, taskCode, false, result );
				}
				else
					talroraTaskListener.onTaskComplete( this, params, taskCode, true, result );
			}
		}
		catch( Exception e )
		{
			// Exceptions from the listener or the login redirect, such as a failed cast of
			// context, are printed and dropped here.
			e.printStackTrace();
		}
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets onCancel
	 * and never onTaskComplete for that run.
	 */
	@Override
	protected void onCancelled() {
		if( talroraTaskListener != null )
			talroraTaskListener.onCancel( taskCode );
	}
	
	/**
	 * Clears the stored login and erases the local database, then opens SplashLogin and shows the
	 * server message; the listener's onTaskComplete is not called on this path.
	 */
	private void navigateToLogin( String loginOutError )
	{
		PreferenceUtil.clearLoginPref( context );
		DBWipe dbWipe = new DBWipe( context );
		dbWipe.wipeWholeData();
		startLogin();
		( (BaseActivity) context ).showErrorToast( loginOutError );
	}
	
	private void startLogin()
	{
		Intent i = new Intent( context, SplashLogin.class );
		// CLEAR_TOP removes activities above an existing SplashLogin, NEW_TASK allows the start
		// from this context, and the current Activity is finished afterwards.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		( ( Activity ) context ).finish();
	}
	
	/**
	 * Every callback has an empty body, so a listener overrides only the ones it needs; source is
	 * always the task code.
	 */
	public static abstract class TalroraAsyncTaskListener
	{
		
		public void onTaskBegin( int source )
		{
		}
		
		public void onCancel( int source )
		{
			
		}
		
		public void onTaskUpdate( int source, Object values )
		{
			
		}
		
		/**
		 * success follows onPostExecute's rule, and result is the raw doInBackground value: a
		 * Response, a request object, a response object, or null.
		 */
		public void onTaskComplete( TalroraAsyncTask task, Object[] params, int source, boolean success, Object result )
		{
			
		}
	}
	
	/**
	 * Each value selects one branch in doInBackground and must stay distinct, since they are case
	 * labels; TASK_LOGOUT is also checked in onPostExecute.
	 */
	public final static int TASK_CHANGE_PASSWORD = 1;
	public final static int TASK_SEND_FEEDBACK = 2;
	public final static int TASK_CREATE_PASSCODE = 3;
	public final static int TASK_FILTER_SETTINGS = 4;
	public final static int TASK_REQUEST_COUNT = 5;
	public final static int TASK_UPDATE_PROFILE = 6;
	public final static int TASK_GET_FILTER_SETTINGS = 7;
	public final static int TASK_GET_PROFILE = 8;
	public final static int TASK_GET_CONNECTIONS = 9;
	public final static int TASK_LOGOUT =10;
	public final static int TASK_ACTIVATE_ACCOUNT =11;
	public final static int TASK_DEACTIVATE_ACCOUNT = 12;
	public final static int TASK_BLOCKED_USERS = 13;
	public final static int TASK_UNBLOCK_USER = 14;
	public final static int TASK_MATCHED_QUERY = 15;
	public final static int TASK_REQUESTS = 16;
	public final static int TASK_ACCEPT_REQUEST = 17;
	public final static int TASK_DECLINE_REQUEST = 18;
	public final static int TASK_INBOX_GET_MESSAGES = 19;
	public final static int TASK_INBOX_DELETE_MESSAGES = 20;
	public final static int TASK_INBOX_CHANGE_STATUS = 21;
	public final static int TASK_DELETE_REQUEST= 22;
	public final static int TASK_SEND_REQUEST = 23; 
	public final static int TASK_BLOCK_USER = 24; 
	public final static int TASK_REMOVE_CONNECTION = 25; 
	public final static int TASK_BOOKMARK_USER = 26; 
	public final static int TASK_REPORT_ABUSE = 27; 
	public final static int TASK_ONLINE_STATUS = 28; 
	public final static int TASK_MESSAGE_ADDHEART = 29;
	public final static int TASK_MESSAGE_REMOVEHEART = 30;
	public final static int TASK_COUNTRY_LIST = 31;
	public final static int TASK_CITY_LIST = 32;
	public final static int TASK_CHECK_CHATROOM = 33;
	public final static int TASK_STARTMESSAGE = 34;
	public final static int TASK_GETFAVORITES = 35;
	public final static int TASK_FORGOT_PASSCODE = 36;
	public final static int TASK_GET_USER_DETAILS = 37;
	public final static int TASK_REMOVE_BOOKMARK_USER = 38;
	public final static int TASK_APP_ACTIVE = 39;
	public final static int TASK_IS_ACTIVE_INCHATROOM = 40;
	public final static int TASK_GET_CHAT_ROOM_USERS_COUNT = 41;
}
