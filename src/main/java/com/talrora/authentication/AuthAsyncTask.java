/*
 * Runs a single service-layer call off the main thread, chosen by the task code given at
 * construction, and reports the outcome to an AuthenticateAsyncTaskListener. onPreExecute
 * announces the start, and doInBackground gets a ServiceImpl from ServiceFactory and casts its
 * arguments as the chosen call requires. It also keeps those arguments so they can be handed back
 * on completion. Exceptions and unknown codes are turned into a Response, which onPostExecute
 * reports as a failure, while any other result, null included, counts as success. After
 * cancellation a flag stops completion from being delivered.
 */
package com.talrora.authentication;

import android.content.Context;
import android.os.AsyncTask;

import com.talrora.service.ServiceFactory;
import com.talrora.service.ServiceImpl;
import com.talrora.vo.BuildVersionRequest;
import com.talrora.vo.ConnectionRequest;
import com.talrora.vo.CreateAccountDetails;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.Response;
import com.talrora.vo.UserProfileDetails;
import com.talrora.vo.VerifyAccountRequest;

/**
 *This is the common task to call service layer for any task
 *
 */
public class AuthAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Set only in onCancelled, and only when a listener exists; onPostExecute reads it to suppress
	 * the completion callback.
	 */
	private boolean cancelled = false;
	private AuthenticateAsyncTaskListener authTaskListener;
	private Context context;
	private int taskCode;
	/**
	 * Captured in doInBackground so onPostExecute can pass the original arguments back to the
	 * listener.
	 */
	private Object[] params;
	/**
	 * Each code picks one branch in doInBackground, and each branch expects particular parameter
	 * types at fixed indices.
	 */
	public static final int TASK_LOGIN = 1;
	public static final int TASK_CREATE_ACCOUNT = 2;
	public static final int TASK_VERIFY_CODE = 3;
	public static final int TASK_RESEND_VERIFY_CODE = 4;
	public static final int TASK_FORGOT_PASSWORD = 5;
	public static final int TASK_MASTER_DATA_FETCH = 6;
	public static final int TASK_ONLINE_STATUS = 7;
	public static final int TASK_UPDATE_BUILD_VERSION = 8;
	public static final int TASK_REQUEST_COUNT = 9;
	public static final int TASK_COUNTRY_LIST = 10;
	public static final int TASK_GETCONNECTIONS = 11;

	
	/**
	 * Constructor initialize the task
	 * 
	 * @param context
	 * @param taskCode
	 * @param authTaskListener
	 * */
	public AuthAsyncTask(Context context, int taskCode,
			AuthenticateAsyncTaskListener authTaskListener) {
		this.authTaskListener = authTaskListener;
		this.context = context;
		this.taskCode = taskCode;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (authTaskListener != null) {
			authTaskListener.onTaskBegin(taskCode);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		ServiceImpl serviceImpl = ServiceFactory.getServiceHandle(context);
		Object result = null;
		this.params = params;

		try {
			switch (taskCode) {
			case TASK_LOGIN:
				result = serviceImpl.login((LoginRequest)params[0]);
				break;
			case TASK_CREATE_ACCOUNT:
				CreateAccountDetails createAccountDetails = ((CreateAccountDetails) params[0]);
				serviceImpl.createAccount(createAccountDetails);
				// The request object itself becomes the result, so the listener gets back the
				// details it sent; TASK_ONLINE_STATUS does the same.
				result = createAccountDetails;
				break;
			case TASK_VERIFY_CODE:
				VerifyAccountRequest verifyAccount = ((VerifyAccountRequest) params[0]);
				// Verify, resend, forgot-password and build-version calls leave result null, which
				// onPostExecute still reports as success.
				serviceImpl.verifyAccount(verifyAccount);
				break;
			case TASK_RESEND_VERIFY_CODE:
				String username = ((String) params[0]);
				serviceImpl.resendVerification(username);
				break;
			case TASK_FORGOT_PASSWORD:
				String email = ((String) params[0]);
				serviceImpl.forgotPassword(email);
				break;
			case TASK_MASTER_DATA_FETCH:
				result = serviceImpl.getMasterData();
				break;
			case TASK_ONLINE_STATUS:
				UserProfileDetails editProfileDetails = ((UserProfileDetails) params[0]);
				serviceImpl.updateUserProfile(editProfileDetails);
				result = editProfileDetails;
				break;
			case TASK_UPDATE_BUILD_VERSION:

				BuildVersionRequest buildVersion = ((BuildVersionRequest) params[0]);
				serviceImpl.updateBuildVersion(buildVersion);
				break;
			case TASK_REQUEST_COUNT:

				String usernameValue = ((String) params[0]);
				// Needs two parameters, username then session id; a shorter array throws, and the
				// catch below turns that into a Response.
				String sessionId = ((String) params[1]);
				result = serviceImpl.requestCount(usernameValue, sessionId);
				break;
			case TASK_COUNTRY_LIST:

				result = serviceImpl.country();
				break;
			case TASK_GETCONNECTIONS:
				ConnectionRequest  connectionRequest = (ConnectionRequest) params[0];
				result = serviceImpl.getConnectionsList(connectionRequest);
				break;
			default:
				// Unknown task code is reported as a failed response
				result = new Response((Exception) null);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a ClassCastException from wrongly typed parameters, becomes
			// a Response and is therefore reported as a failure.
			result = new Response(e);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (authTaskListener != null) {
			authTaskListener.onTaskUpdate(taskCode, values);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			if (authTaskListener != null && !cancelled) {
				// Success is decided only by type: a Response result is passed with complete set
				// to false, anything else with true.
				if (result instanceof Response) {
					authTaskListener.onTaskComplete(this, params, taskCode,
							false, result);
				} else {
					authTaskListener.onTaskComplete(this, params, taskCode,
							true, result);
				}
			}
		} catch (Exception e) {
			// Exceptions thrown by the listener are printed and not propagated.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		if (authTaskListener != null) {
			authTaskListener.onCancel(taskCode);
			cancelled = true;
		}
	}

	/**
	 * Listener class for the Authentication Task
	 * 
	 */
	public static abstract class AuthenticateAsyncTaskListener {

		/**
		 * All callbacks have empty bodies, so a subclass overrides only the ones it needs.
		 */
		public void onTaskBegin(int taskCode) {
		}

		public void onTaskComplete(AuthAsyncTask authAsyncTask, Object[] params, int taskCode,
				boolean complete, Object result) {
		}

		public void onTaskUpdate(int taskCode, Object params) {
		}

		public void onCancel(int taskCode) {
		}
	}
}
