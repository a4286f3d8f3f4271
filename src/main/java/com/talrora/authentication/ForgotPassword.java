/*
 * A password-reset screen that takes an email and sends it through an AuthAsyncTask. The toolbar's
 * submit item and the keyboard's done action both go through invokeForgotPasswordTask, which
 * validates first and shows an error toast instead of starting the task when the input is bad. The
 * listener shows a progress layout while the task runs. On success it confirms with a toast, sets
 * the password flag to "Y" in preferences and pops back to the previous screen.
 */
package com.talrora.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.Util;
import com.talrora.vo.Response;

public class ForgotPassword extends Fragment implements AuthConstants {
	private SplashLogin activity;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the submit item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.forgot_password, container, false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (SplashLogin) activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Submit starts the reset task; every selection, including this one, is still passed to
		// super.
		case R.id.action_submit:
			invokeForgotPasswordTask();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_submit, menu);
	}

	private void initView() {
		// Shows the toolbar with a back icon and title; this must run after onAttach because it
		// calls methods of the SplashLogin host.
		activity.showToolbar(true);
		activity.toolbar.setNavigationIcon(R.drawable.ic_action_back);
		activity.setActionBarTitle("Forgot password");
		getUsernameTxt().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Either the IME done action or a hardware Enter submits; other actions
						// return false and keep their default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							actionDoneClicked();
							handled = true;
						}
						return handled;
					}
				});
	}

	private void actionDoneClicked() {
		invokeForgotPasswordTask();
	}

	private EditText getUsernameTxt() {
		return (EditText) view.findViewById(R.id.forgot_pass_ed_username);
	}

	/**
	 * Shows the error toast itself and returns only whether the email passed: an empty value gives
	 * the "required" message, and a malformed one the format message.
	 */
	private boolean validate(String email) {
		boolean isValid = true;
		String msg = null;
		if (TextUtils.isEmpty(email)) {
			isValid = false;
			msg = getResources().getString(R.string.valid_email_required);
		} else if (!Util.isValidEmail(email)) {
			isValid = false;
			msg = getResources().getString(R.string.valid_email);
		}
		if (msg != null)
			activity.showErrorToast(msg);
		return isValid;
	}

	public class ForgotPasswordTaskListener extends
			AuthAsyncTask.AuthenticateAsyncTaskListener {
		private RelativeLayout progress;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			progress = (RelativeLayout) ForgotPassword.this.view.findViewById(
					R.id.progress_bar_layout);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskComplete(AuthAsyncTask authTask, Object[] params,
				int source, boolean isSuccess, Object result) {
			// Uses the layout that onTaskBegin looked up, so onTaskBegin must have run first; the
			// layout is hidden before either outcome is handled.
			progress.setVisibility(View.GONE);
			if (isSuccess) {
				switch (source) {
				case AuthAsyncTask.TASK_FORGOT_PASSWORD:
					processForgotPassResponse();
					break;
				}
			} else {
				// On failure, the result is expected to be a Response carrying the server's
				// message.
				String msg = ((Response) result).serverErrorMessage;
				activity.showErrorToast(msg);
			}
		}
	}

	private void invokeForgotPasswordTask() {
		// The keyboard is hidden before validation so the error toast is not covered; the email is
		// the task's only argument.
		activity.hideSoftKeyboard();
		String userName = Util.getText(getUsernameTxt());
		if (validate(userName)) {
			AuthAsyncTask forgotPasswordAsyncTask = new AuthAsyncTask(activity,
					AuthAsyncTask.TASK_FORGOT_PASSWORD, new ForgotPasswordTaskListener());
			forgotPasswordAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, userName);
		}
	}

	private void processForgotPassResponse() {
		activity.showSuccessToast(getString(R.string.forgot_pass_success_txt));
		// Stores the "Y" password flag in preferences for other screens to read.
		PreferenceUtil.setPasswordFlag(activity, "Y");
		activity.popBackStack();
	}

}
