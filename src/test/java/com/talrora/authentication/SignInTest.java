/*
 * Drives the Login screen through sign-in, its input checks and the forgot-password flow against
 * the stub backend. A successful sign-in is checked on both sides: the stored session key and
 * device token must equal the server's record. The home screen must then open on Matches, or on
 * ChangePassword after a password reset.
 */
package com.talrora.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.chat.Matches;
import com.talrora.settings.ChangePassword;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import org.junit.Test;

import stub.backend.Backend;

public class SignInTest extends AppTestCase {

	@Test
	public void signInOpensHomeAtTheRegistrationStep() throws Exception {
		String email = Backend.seedUsers().get(0);
		HomeContainer home = signIn(openLogin(), email, "Maya#2024");
		assertEquals(Backend.user(email).sessionKey, PreferenceUtil.getSessionKey(home));
		assertEquals(PreferenceUtil.getDeviceTokenId(home), Backend.user(email).deviceToken);
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
	}

	@Test
	public void signInRefusesEmptyFieldBadEmailAndWrongPassword() throws Exception {
		String email = Backend.seedUsers().get(0);
		SplashLogin activity = openLogin();
		// The three refusals come in order: an empty password gives valid_mandatory, an address
		// with no domain gives valid_email, and only the wrong password is left for the server to
		// refuse.
		typeAndSignIn(activity, email, "");
		assertEquals(activity.getString(R.string.valid_mandatory), latestToastText());
		typeAndSignIn(activity, "maya.lopez", "Maya#2024");
		assertEquals(activity.getString(R.string.valid_email), latestToastText());
		typeAndSignIn(activity, email, "Maya#2025");
		// The server's answer arrives asynchronously, so it is waited for, while the two local
		// checks are asserted at once; afterwards no activity may have started.
		waitUntil("wrong password message", () -> activity.getString(R.string.error_101).equals(latestToastText()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordMarksTheResetAndTheNextSignInAsksForANewPassword() throws Exception {
		List<String> seeds = Backend.seedUsers();
		String email = seeds.get(seeds.size() - 1);
		SplashLogin activity = openLogin();
		activity.findViewById(R.id.login_txv_forgotpass).performClick();
		waitUntil("forgot password screen", () -> shownFragment(activity) instanceof ForgotPassword);
		((EditText) activity.findViewById(R.id.forgot_pass_ed_username)).setText(email);
		shadowOf(activity).clickMenuItem(R.id.action_submit);
		waitUntil("back on login", () -> shownFragment(activity) instanceof Login);
		assertEquals(activity.getString(R.string.forgot_pass_success_txt), latestToastText());
		// The server marks the account for a reset with "Y", and the next sign-in must use the
		// temporary password the backend issued.
		assertEquals("Y", Backend.user(email).resetPasswordFlag);

		HomeContainer home = signIn(activity, email, Backend.temporaryPassword(email));
		waitUntil("change password", () -> shownFragment(home) instanceof ChangePassword);
	}

	@Test
	public void forgotPasswordTakesAKeyboardActionOtherThanDone() throws Exception {
		SplashLogin activity = openLogin();
		activity.findViewById(R.id.login_txv_forgotpass).performClick();
		waitUntil("forgot password screen", () -> shownFragment(activity) instanceof ForgotPassword);
		EditText email = (EditText) activity.findViewById(R.id.forgot_pass_ed_username);
		email.setText(Backend.seedUsers().get(0));
		// Pressing Next instead of Done must not submit the form, so the forgot-password screen
		// stays shown.
		email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(shownFragment(activity) instanceof ForgotPassword);
	}
}
