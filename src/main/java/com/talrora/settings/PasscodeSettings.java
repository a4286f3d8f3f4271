/*
 * Lets the user change the four-digit screen-lock passcode with an on-screen number pad. Key
 * presses arrive in onKey, which edits whichever passcode field has focus. Each field's Listener
 * moves focus to the next field once that field holds four characters. The change menu action runs
 * validate against the stored passcode and, if it passes, sends the new passcode through a
 * TalroraAsyncTask. UpdatePasscodeTaskListener shows a progress overlay while the task runs; on
 * success, processUpdatePasscodeResponse stores the new passcode in preferences and the local
 * database and closes the screen.
 */
package com.talrora.settings;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.talrora.activity.R;
import com.talrora.customviews.CustomKeyboard;
import com.talrora.db.DBAdapter;
import com.talrora.util.BaseFragment;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.Response;
import com.talrora.vo.UserProfileDetails;

public class PasscodeSettings extends BaseFragment implements KeyboardView.OnKeyboardActionListener {
	/**
	 * Root of the inflated layout. Every field lookup goes through it, so it must be set in
	 * onCreateView before initView or any getter runs.
	 */
	private View view;
	private Keyboard keyboard;
	private RelativeLayout progress;
	/**
	 * Number pad view built from the custom_number_keyboard layout, with this fragment as its
	 * action listener, so its key presses arrive in onKey.
	 */
	private CustomKeyboard keyboardView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the change action can start the update.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.passcode_settings, container, false);
		initView();
		return view;
	}

	@Override
	protected boolean showUpButton() {
		return super.showUpButton();
	}

	/**
	 * Sets up the three passcode fields, gives each one its own focus-advancing Listener, and
	 * connects the number pad to this fragment.
	 */
	private void initView() {
		progress = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
		setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_close));
		Util.setPasscodeView(getCurrentPasscodeTxt());
		Util.setPasscodeView(getNewPasscodeTxt());
		Util.setPasscodeView(getConfirmPasscodeTxt());
		Util.disableSoftInputFromAppearing(getCurrentPasscodeTxt());
		Util.disableSoftInputFromAppearing(getNewPasscodeTxt());
		Util.disableSoftInputFromAppearing(getConfirmPasscodeTxt());
		// Each field gets its own Listener holding that field, because the listener switches on
		// the field's id to decide where focus goes next.
		getCurrentPasscodeTxt().addTextChangedListener(new Listener(getCurrentPasscodeTxt()));
		getNewPasscodeTxt().addTextChangedListener(new Listener(getNewPasscodeTxt()));
		getConfirmPasscodeTxt().addTextChangedListener(new Listener(getConfirmPasscodeTxt()));
		setToolbarTitle("Passcode Settings");
		keyboard = new Keyboard(getActivity(), R.xml.custom_number_keyboard);
		keyboardView = (CustomKeyboard) view.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(this);
		showKeyboardWithAnimation();
	}

	/**
	 * Moves focus to the next passcode field once four digits are entered.
	 */
	public class Listener implements TextWatcher {

		private EditText editText;

		public Listener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any change that leaves exactly four characters triggers the move. Other lengths do
			// nothing.
			if (editText.getText().length() == 4) {
				int id = editText.getId();
				switch (id) {
				case R.id.current_passcode:
					getNewPasscodeTxt().requestFocus();
					break;

				case R.id.new_passcode:
					getConfirmPasscodeTxt().requestFocus();
					break;

				case R.id.confirm_passcode:
					// The confirm field is last, so the keyboard is hidden instead of focus
					// moving.
					hideSoftKeyboard();
					break;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * These getters look the field up from view on each call rather than caching it, so they may
	 * only be used after onCreateView has set view.
	 */
	private EditText getCurrentPasscodeTxt() {
		return (EditText) view.findViewById(R.id.current_passcode);
	}

	private EditText getNewPasscodeTxt() {
		return (EditText) view.findViewById(R.id.new_passcode);
	}

	private EditText getConfirmPasscodeTxt() {
		return (EditText) view.findViewById(R.id.confirm_passcode);
	}

	/**
	 * Nothing is sent unless validation passes. Source id 3 must match the case handled in
	 * UpdatePasscodeTaskListener.onTaskComplete.
	 */
	private void invokePasscodeUpdateTask() {
		hideSoftKeyboard();
		if (validate()) {

			UserProfileDetails request = new UserProfileDetails();
			request.screenLockPin = Util.getText(getNewPasscodeTxt());
			// Besides the new pin and the saved username and session key, the request always
			// carries this registration status.
			request.regStatusName = "Reg Completed";
			request.userName = PreferenceUtil.getUsername(baseActivity);
			request.sessionKey = PreferenceUtil.getSessionKey(baseActivity);
			TalroraAsyncTask updatePasscodeAsyncTask = new TalroraAsyncTask(
					baseActivity, 3,
					new UpdatePasscodeTaskListener());
			updatePasscodeAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, request);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one error toast is
	 * shown. For example, current 1234 matching the stored passcode, new 5678 and confirm 5679
	 * pass the first three checks and fail the last, which clears the confirm field.
	 */
	private boolean validate() {
		boolean isValid = true;
		String msg = null;
		String currentPasscode = Util.getText(getCurrentPasscodeTxt());
		String newPasscode = Util.getText(getNewPasscodeTxt());
		String confirmPasscode = Util.getText(getConfirmPasscodeTxt());

		if (TextUtils.isEmpty(currentPasscode)
				|| TextUtils.isEmpty(newPasscode)
				|| TextUtils.isEmpty(confirmPasscode)) {
			msg = getString(R.string.valid_mandatory);
			isValid = false;
		} else if (!currentPasscode.equals(PreferenceUtil
				.getPassCode(baseActivity))) {
			msg = getString(R.string.valid_incorrect_passcode);
			getCurrentPasscodeTxt().setText("");
			isValid = false;
		} else if (currentPasscode.length() != 4 || newPasscode.length() != 4
				|| confirmPasscode.length() != 4) {
			msg = getString(R.string.valid_passcode_length);
			isValid = false;
		} else if (!newPasscode.equals(confirmPasscode)) {
			msg = getString(R.string.valid_mismatch_password);
			getConfirmPasscodeTxt().setText("");
			isValid = false;
		}
		if (msg != null) {
			showErrorToast(msg);
		}

		return isValid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// In this file, the change action is the only caller of invokePasscodeUpdateTask.
		case R.id.action_change:
			invokePasscodeUpdateTask();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.change, menu);
	}

	/**
	 * The preference is written first and the database second. Any database exception is printed
	 * and swallowed, so the success toast and the back navigation still happen.
	 */
	private void processUpdatePasscodeResponse(UserProfileDetails profileDetails) {
		PreferenceUtil.setPassCode(baseActivity, profileDetails.screenLockPin);

		DBAdapter adapter = new DBAdapter(baseActivity);
		try {
			UserProfileDetails userProfileDetails = adapter
					.getUserDetails(profileDetails.userName);
			// An existing local record only has its pin replaced. If no record exists for that
			// username, the whole server response is saved as a new record.
			if (userProfileDetails != null) {
				userProfileDetails.screenLockPin = profileDetails.screenLockPin;
				adapter.updateUserDetails(userProfileDetails);
			} else {
				adapter.saveUserDetails(profileDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		showSuccessToast(getString(R.string.change_passcode_success));
		baseActivity.popBackstack();
	}

	public class UpdatePasscodeTaskListener extends
			TalroraAsyncTask.TalroraAsyncTaskListener {

		/**
		 * This field is separate from the fragment's own progress field. It is assigned in
		 * onTaskBegin, so onTaskComplete depends on onTaskBegin having run first.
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
			// On success, only source 3 is handled. On failure, the result is read as a Response
			// carrying the server's message.
			if (isSuccess) {
				switch (source) {
				case 3:
					UserProfileDetails updatePasscodeResult = (UserProfileDetails) result;
					processUpdatePasscodeResponse(updatePasscodeResult);
					break;
				}
			} else {
				String msg = ((Response) result).serverErrorMessage;
				showErrorToast(msg);
			}

		}

	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Digits go to whichever view currently has focus, cast to EditText. With nothing focused,
		// the key is ignored.
		View focusCurrent = getActivity().getWindow().getCurrentFocus();
		EditText edittext = (EditText) focusCurrent;
		if (edittext != null) {
			edittext.getText();
			// The cursor position is captured before the text is replaced, because setText below
			// resets the cursor.
			int index = edittext.getSelectionEnd();
			String existedPasscode = edittext.getText().toString();
			String passcode = createPasscode(existedPasscode, primaryCode,
					edittext);
			// The delete key edits the field directly in createPasscode
			if (primaryCode != Keyboard.KEYCODE_DELETE) {
				// setText fires the field's Listener, so a fourth digit moves focus onward before
				// the cursor is placed here.
				edittext.setText(passcode);
				// Below four characters, the cursor goes just after the inserted digit; at four,
				// it goes to the end. For example, text 12 with the cursor at 1 and key 5 becomes
				// 152 with the cursor at 2.
				if (edittext.getText().length() != 4) {
					edittext.setSelection(index + 1);
				} else {
					edittext.setSelection(edittext.getText().length());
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
		// The slide-in animation only plays when the pad is hidden; a pad that is already visible
		// is left as it is.
		if (keyboardView.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.abc_slide_in_bottom);
			keyboardView.showWithAnimation(animation);
		}
	}

	/**
	 * Returns the text with the pressed digit inserted at the cursor. The
	 * delete key removes the character before the cursor from the field itself.
	 */
	private String createPasscode(String passcode, int keyCode, EditText editText) {
		StringBuilder containerBuilder;
		// Key codes 48 to 57 are the character codes of the digits 0 to 9. Any other code returns
		// the text unchanged.
		switch (keyCode) {
		case Keyboard.KEYCODE_DELETE:
			int length = passcode.length();
			// Nothing is deleted when the field is empty or the cursor is at the start.
			if (length > 0 && editText.getSelectionEnd() != 0) {
				editText.getText().delete(editText.getSelectionEnd() - 1, editText.getSelectionEnd());
				editText.setSelection(editText.getSelectionEnd());
			}

			break;

		case 48:
			// Each digit case inserts at the cursor rather than appending, so the digit lands
			// where the user placed the cursor.
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '0');
			passcode = containerBuilder.toString();
			break;
		case 49:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '1');
			passcode = containerBuilder.toString();
			break;
		case 50:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '2');
			passcode = containerBuilder.toString();
			break;
		case 51:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '3');
			passcode = containerBuilder.toString();
			break;
		case 52:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '4');
			passcode = containerBuilder.toString();
			break;
		case 53:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '5');
			passcode = containerBuilder.toString();
			break;
		case 54:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '6');
			passcode = containerBuilder.toString();
			break;
		case 55:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '7');
			passcode = containerBuilder.toString();
			break;
		case 56:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '8');
			passcode = containerBuilder.toString();
			break;
		case 57:
			containerBuilder = new StringBuilder(passcode);
			containerBuilder.insert(editText.getSelectionEnd(), '9');
			passcode = containerBuilder.toString();
			break;

		}

		return passcode;
	}

}
