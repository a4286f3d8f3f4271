/*
 * Keeps the app behind a passcode typed on an on-screen number keyboard until the stored passcode
 * is entered. Each key press reaches onKey, which rebuilds the passcode field's text through
 * createPasscode and, once the text is four characters long, compares it with the passcode held by
 * PreferenceUtil. A match clears the lock status and either finishes the screen or starts
 * HomeContainer. The forgot-passcode link runs a TalroraAsyncTask whose listener saves the
 * passcode returned by the server and shows its message. Back presses are swallowed, and the
 * static active flag tracks whether the screen is between onStart and onStop.
 */
package com.talrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrora.customviews.CustomKeyboard;
import com.talrora.util.ILog;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreen extends Activity implements KeyboardView.OnKeyboardActionListener{

	/**
	 * Public and static so other code can ask whether a lock screen is started; set true in
	 * onStart and false in onStop.
	 */
	public static boolean active = false;
	private Keyboard keyboard;
	private CustomKeyboard keyboardView;
	private String TAG = "LockScreen" ;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_unlock);
        setScreenOrientation();
        initView();
    }
	
	private void initView() {
		
		EditText passcodeTxt = (EditText) findViewById(R.id.passcode_edt);
		Util.setPasscodeView(passcodeTxt);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Passcode");
		toolbar.setNavigationIcon(null);
		
		keyboard =  new Keyboard(this, R.xml.custom_number_keyboard);
		keyboardView = (CustomKeyboard) findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setPreviewEnabled(false);
		// Registering this activity as listener is what routes every key of the custom keyboard
		// into onKey.
		keyboardView.setOnKeyboardActionListener(this);
		// Only animates in when the keyboard view is currently GONE; a visible keyboard is left as
		// it is.
		showKeyboardWithAnimation();
		
		forgotPassCode().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				invokeForgotPasscode();
			}


		});
	}
	
	
	private TextView forgotPassCode(){
		return (TextView) findViewById(R.id.forgot_passcode_txt);
		
	}
	
	
	/**
	 * Sends the stored username as the only task parameter on the thread pool executor; the
	 * outcome arrives in ForgotPasscodeTaskListener.
	 */
	private void invokeForgotPasscode(){
		String username = PreferenceUtil.getUsername(this);
		TalroraAsyncTask forgotPasscodeTask= new TalroraAsyncTask(this ,
				TalroraAsyncTask.TASK_FORGOT_PASSCODE, new ForgotPasscodeTaskListener());
		forgotPasscodeTask.executeOnExecutor
		(AsyncTask.THREAD_POOL_EXECUTOR , username);
		
	}
	
	
	/**
	 * On success only TASK_FORGOT_PASSCODE is handled, with the result cast to String; other
	 * source codes are ignored. On failure the result is expected to be a Response whose
	 * serverErrorMessage is toasted.
	 */
	public class ForgotPasscodeTaskListener extends TalroraAsyncTask.TalroraAsyncTaskListener {
		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
		}

		@Override
		public void onTaskComplete(TalroraAsyncTask authTask, Object[] params, int source, boolean isSuccess, Object result) {
			if (isSuccess) {
				switch (source) {
				case TalroraAsyncTask.TASK_FORGOT_PASSCODE:
					forgotPasscode((String)result);
					break;
				default:
					break;
				}
			} else {
			String msg =	((Response)result).serverErrorMessage;
				showErrorToast(msg);
			}
		}
	}
	
	/**
	 * Expects JSON with "message" and "responseObject" keys and stores the latter as the new
	 * passcode, so later checkPasscode calls compare against it. Malformed JSON or a missing key
	 * throws JSONException, which is only logged; no toast is shown, and if "responseObject" is
	 * absent the stored passcode stays unchanged.
	 */
	private void forgotPasscode(String result){
		
		JSONObject jsonObj;
		try {
			
			jsonObj = new JSONObject(result);
			String successMessage = jsonObj.getString("message");
			String passCode = jsonObj.getString("responseObject");
			PreferenceUtil.setPassCode(this, passCode);
			showSuccessToast(successMessage);
		} catch (JSONException e) {
			ILog.i(TAG, ""+e);
		}
		
	}
	
	
	
	protected void setScreenOrientation()
	{
		// Phones are locked to portrait; when the isTablet resource is true the orientation is
		// left free.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(!isTablet)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	@Override
	public void onBackPressed() {
		//Do nothing so user will not able to navigate back to any other screen
	}

	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Example: the field holds "123" and key 52 arrives, so the text becomes "1234" and is
		// checked. After a wrong entry the text stays at four characters, and another digit makes
		// five, which skips the check until delete brings it back to four.
		if (getVerifyCodeTxt() != null) {
			String text = createPasscode(getVerifyCodeTxt().getText().toString(), primaryCode);
			getVerifyCodeTxt().setText(text);
			if (text.length() == 4) {
				if(checkPasscode(text)){
					// The lock status is cleared before leaving so the unlock is recorded
					// whichever path follows.
					PreferenceUtil.setLockStatus(this, false);
					// If TalroraApplication reports an activity visible, this screen just
					// finishes; otherwise HomeContainer is started.
					if(TalroraApplication.isActivityVisible()){
						finish();
					}else{
						startHomeContainer();	
					}
					
				}else{
					showErrorToast(getResources().getString(R.string.valid_incorrect_passcode));
				}
			}
		}
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
	
	
	private void showKeyboardWithAnimation() {
		if (keyboardView.getVisibility() == View.GONE) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);
			keyboardView.showWithAnimation(a);
		}
	}
	
	/**
	 * Key codes 48 to 57 are the ASCII codes for the digits 0 to 9 and append that digit. Delete
	 * drops the last character and does nothing on empty text. Done and any other code return the
	 * text unchanged. No length limit is applied here.
	 */
	private String createPasscode(String currentText, int keyCode) {
		String passscode = currentText;
		switch (keyCode) {
		case Keyboard.KEYCODE_DELETE:
			int length = passscode.length();
			if (length > 0) {
				passscode = passscode.substring(0, length - 1);
			}
			break;
		case Keyboard.KEYCODE_DONE:
			break;
		case 48:

			passscode = passscode + "0";
			break;
		case 49:

			passscode = passscode + "1";
			break;
		case 50:

			passscode = passscode + "2";
			break;
		case 51:

			passscode = passscode + "3";
			break;
		case 52:

			passscode = passscode + "4";
			break;
		case 53:

			passscode = passscode + "5";
			break;
		case 54:

			passscode = passscode + "6";
			break;
		case 55:

			passscode = passscode + "7";
			break;
		case 56:

			passscode = passscode + "8";
			break;
		case 57:

			passscode = passscode + "9";
			break;

		}
		return passscode;
	}
	
	private EditText getVerifyCodeTxt() {
		return (EditText) findViewById(R.id.passcode_edt);
	}

	private boolean checkPasscode(String passcode){
		
		
		// Exact string equality with the stored passcode; a null stored value never matches.
		if(passcode.equals(PreferenceUtil.getPassCode(this))){
			return true;
		}else{
			return false;
		}
		
	}
	
	
	public void showErrorToast(String msg)
	{

		LayoutInflater inflater = getLayoutInflater();
		// The toast_layout view is looked up in this activity only to supply layout parameters;
		// the inflated view is not attached to it.
		View layout = inflater.inflate(R.layout.toast_error_layout,
				(ViewGroup) findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	public void showSuccessToast(String msg){
		
		

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_success_layout,
				(ViewGroup) findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		
		
	}

	private void startHomeContainer() {
		Intent i = new Intent(this, HomeContainer.class);
		// CLEAR_TOP makes an existing HomeContainer in the task come forward with the activities
		// above it removed, and finish then drops this screen as well.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}


}
