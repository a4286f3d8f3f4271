/*
 * Tests the two ways a signed-in session ends on the device: a request that meets a session the
 * server no longer knows, and a logout push broadcast. Each test signs in through signedInHome and
 * ends the session. It then checks that SplashLogin is started next and that the stored session
 * key and the local DB login row are both gone.
 */
package com.talrora.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.activity.SplashLogin;
import com.talrora.chat.Matches;
import com.talrora.db.DBAdapter;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class LogoutTest extends AppTestCase {

	/** Signs in as the first seeded member and waits for Matches. */
	private static HomeContainer signedInHome(String email) throws Exception {
		HomeContainer home = signIn(email, "Maya#2024");
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
		return home;
	}

	@Test
	public void aStaleSessionOnATaskWipesLocalDataAndReturnsToLogin() throws Exception {
		String email = Backend.seedUsers().get(0);
		HomeContainer home = signedInHome(email);
		// the app's start-up requests end first; then the server forgets every session
		finishTasks();
		Backend.reset();
		Backend.seedUsers();

		// Opening the profile sends a request carrying the session key the server has just
		// dropped, which should lead the app back to login.
		home.findViewById(R.id.host_menu_profile).performClick();
		nextStarted(home, SplashLogin.class);
		assertEquals(home.getString(R.string.error_13), latestToastText());
		assertNull(PreferenceUtil.getSessionKey(home));
		assertNull(new DBAdapter(home).getLoginDetails(email));
	}

	@Test
	public void aLogoutPushEndsTheSessionAndReturnsToLoginWithItsMessage() throws Exception {
		String email = Backend.seedUsers().get(0);
		HomeContainer home = signedInHome(email);
		String alert = "You are currently logged in from other device";
		// The broadcast uses the GCM receive action, is addressed to this package, and carries the
		// push fields: code, alert text, member and the device token stored at sign-in.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("code", "4").putExtra("alert", alert).putExtra("username", email)
				.putExtra("deviceToken", PreferenceUtil.getDeviceTokenId(home)));
		waitUntil("push delivered", () -> {
			// Robolectric does not run started services by itself, so each check runs them before
			// it looks whether home is closing.
			runStartedServices();
			return home.isFinishing();
		});
		Intent login = nextStarted(home, SplashLogin.class);
		// The session must be cleared on the server as well as on the device.
		assertNull(Backend.user(email).sessionKey);
		assertNull(PreferenceUtil.getSessionKey(home));
		assertNull(new DBAdapter(home).getLoginDetails(email));

		// a task of the screen left behind may still meet the ended session and toast that too
		Robolectric.buildActivity(SplashLogin.class, login).setup();
		assertTrue(ShadowToast.showedCustomToast(alert, R.id.text));
	}
}
