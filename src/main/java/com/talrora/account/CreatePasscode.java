/*
 * A fragment that lets the user type a numeric passcode on an on-screen keyboard and submit it.
 * Each key press goes through onKey to createPasscode, which rebuilds the EditText content. The
 * confirm menu item checks that the text is non-empty and starts a TalroraAsyncTask with source 3.
 * When that succeeds, the pin and registration status are stored in preferences and the local
 * database, and a second task with source 5 fetches request and message counts. Only after that
 * second task succeeds is the user marked logged in and the Matches screen started; both tasks
 * report through the shared listener class, which shows a progress layout while running.
 */
package com.talrora.account;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.chat.Matches;
import com.talrora.customviews.CustomKeyboard;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.RequestCountResponse;
import com.talrora.vo.Response;
import com.talrora.vo.UserProfileDetails;

public class CreatePasscode extends BaseFragment implements KeyboardView.OnKeyboardActionListener {
	
	private Keyboard keyboard;
	private CustomKeyboard keyboardView;
	/**
	 * Root of the inflated layout; getPasscodeText and the task listener look up child views from
	 * it, so it must be assigned before initView or any task callback runs.
	 */
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called, so the confirm action
		// would never appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	protected boolean showUpButton() {
		// Keep the navigation drawer locked closed while creating the passcode
		baseActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		return true;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.create_passcode,
				container, false);
		// Must follow the inflate above, since initView reads children of view.
		initView();
		return view;
	}
	
	private void initView(){
		
		setToolbarTitle("Create Passcode");
		keyboard = new Keyboard(getActivity(), R.xml.custom_number_keyboard);
		keyboardView = (CustomKeyboard) view
				.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(this);
		showKeyboardWithAnimation();
		Util.setPasscodeView(getPasscodeText());
	}
	
	private EditText getPasscodeText(){
		
		// Looked up on every call rather than cached; onKey guards against a null result.
		return (EditText) view.findViewById(R.id.passcode_edt);
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_confirm, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_confirm:
			invokePasscodeCreateTask();
			break;

		default:
			break;
		}
		// The confirm case still falls through to the superclass, whose return value is passed
		// back.
		return super.onOptionsItemSelected(item);
	}
	

	private boolean validate() {

		boolean isValid = true;
		String passcode = Util.getText(getPasscodeText());
		String msg = null;
		// Emptiness is the only rule, so any one-digit or longer passcode passes; empty text shows
		// the valid_passcode toast and returns false.
		if (TextUtils.isEmpty(passcode)) {
			msg = getString(R.string.valid_passcode);
			isValid = false;
		} 
		if (msg != null) {
			showErrorToast(msg);
		}
		return isValid;
	}
	
	private void invokePasscodeCreateTask() {

		if (validate()) {
			UserProfileDetails request = new UserProfileDetails();
			request.screenLockPin = Util.getText(getPasscodeText());
			request.regStatusName = "Reg Completed";
			request.userName = PreferenceUtil.getUsername(baseActivity);
			request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
			// Source 3 is the code onTaskComplete switches on to route this result to
			// processCreatePasscodeResponse.
			TalroraAsyncTask createPasscodeAsyncTask = new TalroraAsyncTask(
					baseActivity,
					3,
					new CreatePasscodeTaskListener());
			createPasscodeAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, request);
		}
	}
	
	private void invokeRequestCountTask(){
		
		String username = PreferenceUtil.getUsername(baseActivity);
		String sessionKey = PreferenceUtil.getSessionKey(baseActivity);
		// Source 5 routes the result to processRequestCountResponse; the username and session key
		// are passed as task parameters.
		TalroraAsyncTask requestCountAsyncTask = new TalroraAsyncTask(
				baseActivity,
				5,
				new CreatePasscodeTaskListener());
		
		requestCountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, sessionKey);
	}

	public class CreatePasscodeTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener{
		
		/**
		 * Assigned only in onTaskBegin, so onTaskComplete relies on the begin callback having run
		 * first for the same listener instance.
		 */
		private RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		public void onTaskComplete(TalroraAsyncTask authTask, Object[] params, int source,
				boolean isSuccess, Object result) {
			
			// For source 3 the progress layout stays visible because the count task starts right
			// away, and its own listener instance shows the same layout and hides it on
			// completion.
			if (isSuccess) {
				switch (source) {
				case 3:
					processCreatePasscodeResponse((UserProfileDetails) result);
					break;
					
				case 5:
					progress.setVisibility(View.GONE);
					processRequestCountResponse((RequestCountResponse) result);
					break;

				default:
					break;
				}
			} else {
				// On any failure the result is cast to Response to read the server message,
				// whichever task failed.
				progress.setVisibility(View.GONE);
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}
		}
	}
	
	private void processCreatePasscodeResponse(UserProfileDetails profileDetails){
		
		PreferenceUtil.setPassCode(baseActivity,profileDetails.screenLockPin);	
		PreferenceUtil.setRegistrationStatus(baseActivity, profileDetails.regStatusName);
		PreferenceUtil.setAccountStatus(baseActivity, true);
		// If a local row exists for the username, only the pin, name and status are overwritten
		// and updated; otherwise the whole server response is saved as a new row.
		DBAdapter adapter = new DBAdapter(baseActivity);
		try {
			UserProfileDetails userProfileDetails = adapter
					.getUserDetails(profileDetails.userName);
			if (userProfileDetails != null) {
				userProfileDetails.screenLockPin = profileDetails.screenLockPin;
				userProfileDetails.userName = profileDetails.userName;
				userProfileDetails.regStatusName = profileDetails.regStatusName;
				adapter.updateUserDetails(userProfileDetails);
			} else {
				adapter.saveUserDetails(profileDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the database step threw, because the exception is only printed.
		invokeRequestCountTask();
	}
	
	private void processRequestCountResponse(RequestCountResponse request){
		
		showSuccessToast("Passcode created successfully.");
		// Both counts go through setRequestCount under different keys, "requestCount" and
		// "messageCount".
		PreferenceUtil.setRequestCount(baseActivity, "requestCount",request.requestCount);
		PreferenceUtil.setRequestCount(baseActivity, "messageCount",request.unreadMsgCount);
		PreferenceUtil.setLoginStatus(baseActivity, true);
		((HomeContainer) baseActivity).setDrawerView();
		baseActivity.startFragmentWithoutAnimation(new Matches(), "Matches", false);
		
	}
	
	private void showKeyboardWithAnimation() {
		// Animates only when the keyboard is hidden; if it is already visible nothing happens.
		if (keyboardView.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.abc_slide_in_bottom);
			keyboardView.showWithAnimation(animation);
		}
	}
	
	// Applies a key from the numeric keyboard to the current passcode text
	private String createPasscode(String currentText,int keyCode) {
		
		switch (keyCode) {
		case Keyboard.KEYCODE_DELETE:
			// Delete drops the last character, for example "123" becomes "12"; on empty text it
			// leaves it unchanged.
			int length = currentText.length();
			if (length > 0) {
				currentText = currentText.substring(0, length - 1);
			}
			break;
		// Codes 48 to 57 are the character codes of '0' to '9'; appending the int adds the digit
		// as text, so "12" with code 52 becomes "124". Any other code leaves the text unchanged.
		case 48:
			currentText = currentText + 0;
			break;
		case 49:
			currentText = currentText + 1;
			break;
		case 50:
			currentText = currentText + 2;
			break;
		case 51:
			currentText = currentText + 3;
			break;
		case 52:
			currentText = currentText + 4;
			break;
		case 53:
			currentText = currentText + 5;
			break;
		case 54:
			currentText = currentText + 6;
			break;
		case 55:
			currentText = currentText + 7;
			break;
		case 56:
			currentText = currentText + 8;
			break;
		case 57:
			currentText = currentText + 9;
			break;
		default:
			break;
		}
		return  currentText;
	}
	
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// The full text is rebuilt from the current field value and written back on every key.
		if (getPasscodeText() != null) {
			String text = createPasscode(getPasscodeText().getText().toString(), primaryCode);
			getPasscodeText().setText(text);
		}

	}

	/**
	 * The remaining listener callbacks are empty, so only onKey changes the passcode.
	 */
	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}


}
