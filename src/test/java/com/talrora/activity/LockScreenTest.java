/*
 * Tests the passcode lock that guards a signed-in session. The setup stores passcode 1234 on the
 * backend, signs in, and flips the Settings passcode switch off and on, which leaves a lock alarm
 * scheduled. fireLockAlarm then fires the next scheduled alarm through the shadow AlarmManager and
 * runs any services started. LockScreen takes digits through onKey, and the tests check a wrong
 * passcode, the right one, forgot-passcode and an alarm that fires after logout.
 */
package com.talrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.support.v7.widget.SwitchCompat;

import com.talrora.authentication.Logout;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import static com.talrora.settings.SettingsTest.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.backend.Backend;

public class LockScreenTest extends AppTestCase {

	@Before
	public void seed() {
		// Seeds the backend users before every test, because each test signs in as MAYA.
		Backend.seedUsers();
	}

	/** Signs in a member with passcode 1234 and turns the Settings passcode switch off and on. */
	private static HomeContainer signInWithLockAlarm() throws Exception {
		setPasscodeOnBackend(MAYA, MAYA_PASSWORD, "1234");
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		SwitchCompat passcode = (SwitchCompat) home.findViewById(R.id.passcode_status);
		passcode.performClick();
		// The second click returns the switch to its starting state, and the off-and-on round trip
		// is what this helper relies on to schedule the lock alarm.
		passcode.performClick();
		return home;
	}

	/** Fires the lock alarm as the host does when its time comes, and runs what it starts. */
	private static void fireLockAlarm(Context context) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitUntil("alarm delivered", () -> true);
		// Services started while the alarm is delivered are run here so their effects happen
		// before the test asserts.
		runStartedServices();
	}

	private static void keys(LockScreen lock, String digits) {
		for (char c : digits.toCharArray()) {
			// Each character is passed as both the primary code and the codes array, so '1'
			// arrives as 49, its char value, not as the number 1.
			lock.onKey(c, new int[] {c});
		}
	}

	@Test
	public void alarmLocksAndTheRightPasscodeUnlocks() throws Exception {
		HomeContainer home = signInWithLockAlarm();
		fireLockAlarm(home);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
		LockScreen lock = Robolectric.buildActivity(LockScreen.class, started).setup().get();

		keys(lock, "9999");
		assertEquals(lock.getString(R.string.valid_incorrect_passcode), latestToastText());
		// A wrong passcode shows the toast and leaves the lock screen open.
		assertFalse(lock.isFinishing());
		for (int i = 0; i < 4; i++) {
			// Four deletes with a null codes array clear the four wrong digits before the right
			// code is typed.
			lock.onKey(Keyboard.KEYCODE_DELETE, null);
		}
		keys(lock, "1234");
		assertTrue(lock.isFinishing());
		// The right passcode finishes the lock screen and clears the stored lock status.
		assertFalse(PreferenceUtil.getLockStatus(lock));
	}

	@Test
	public void forgotPasscodeFetchesItFromTheBackend() throws Exception {
		HomeContainer home = signInWithLockAlarm();
		// The backend passcode changes after sign-in, so 4321 can only reach local preferences
		// through the forgot-passcode fetch.
		setPasscodeOnBackend(MAYA, MAYA_PASSWORD, "4321");
		fireLockAlarm(home);
		LockScreen lock = Robolectric.buildActivity(LockScreen.class, shadowOf(app()).getNextStartedActivity())
				.setup().get();
		lock.findViewById(R.id.forgot_passcode_txt).performClick();
		waitUntil("passcode fetched", () -> "4321".equals(PreferenceUtil.getPassCode(lock)));
		assertEquals("Your passcode has been sent to " + MAYA + ".", latestToastText());
	}

	@Test
	public void alarmAfterLogoutLocksNothing() throws Exception {
		HomeContainer home = signInWithLockAlarm();
		new Logout(home).invokeLogoutTask(false, null);
		waitUntil("logged out", () -> !PreferenceUtil.getLoginStatus(home));
		// Activities started by the logout are cleared, so only an activity started by the alarm
		// would be found below.
		shadowOf(app()).clearNextStartedActivities();
		fireLockAlarm(home);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
