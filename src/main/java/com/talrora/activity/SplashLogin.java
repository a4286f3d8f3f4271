package com.talrora.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talrora.authentication.Login;
import com.talrora.pushnotification.GCMService;
import com.talrora.util.BaseActivity;

/**
 * Launcher. Hosts the sign-in screens: Login, TermsAndPolicies, CreateAccount, VerifyAccount and
 * ForgotPassword. It has no drawer, so it hosts no BaseFragment.
 */
public class SplashLogin extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_splash_login);
		// Login waits for the device token, which the registration stores.
		GCMService.register(this);
		if (savedInstanceState == null) {
			Login login = new Login();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isStartAnim", true);
			login.setArguments(bundle);
			startFragmentWithoutAnimation(login, "Login", false);
		}
		// Logout (a push or an expired session) passes the reason along.
		String message = getIntent().getStringExtra("message");
		if (getIntent().getBooleanExtra("isExpired", false) && !TextUtils.isEmpty(message)) {
			showErrorToast(message);
		}
	}

	public void showToolbar(boolean show) {
		toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setActionBarTitle(String title) {
		setToolbarTitle(title);
	}

	public void popBackStack() {
		popBackstack();
	}

	public void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
