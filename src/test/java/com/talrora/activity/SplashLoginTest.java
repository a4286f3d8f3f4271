/*
 * Launches the launcher activity, checks that it shows the Login fragment with its username,
 * password and sign-in views, and checks that the services started at launch store a device token.
 */
package com.talrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrora.authentication.Login;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashLoginTest extends AppTestCase {

	@Test
	public void launcherShowsLoginAndGetsADeviceToken() throws Exception {
		SplashLogin activity = Robolectric.buildActivity(SplashLogin.class).setup().get();
		waitUntil("login screen", () -> shownFragment(activity) instanceof Login);
		assertNotNull(activity.findViewById(R.id.login_ed_username));
		assertNotNull(activity.findViewById(R.id.login_ed_password));
		assertNotNull(activity.findViewById(R.id.login_btn_signin));

		// The token appears only after the started services are run.
		runStartedServices();
		waitUntil("device token", () -> PreferenceUtil.getDeviceTokenId(activity) != null
				&& !PreferenceUtil.getDeviceTokenId(activity).isEmpty());
		// The stored token is expected to carry the "stub-" prefix.
		assertTrue(PreferenceUtil.getDeviceTokenId(activity).startsWith("stub-"));
	}
}
