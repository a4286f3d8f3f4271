/*
 * Exercises the settings screens of a signed-in member against the backend: rows that open web
 * pages or an invite, chat-history deletion, deactivation, password and passcode changes, the
 * passcode lock alarm, and feedback. Its public helpers are used by other test classes: the member
 * constants, openSettings, loadedUrl, pressBack, tapMenu and setPasscodeOnBackend. Each check
 * either polls the shown fragment or the backend until the app's background tasks finish, or reads
 * the latest toast right after a menu tap for checks the screen makes locally.
 */
package com.talrora.settings;

import static com.talrora.chat.OneToOneChatTest.chatLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.rv.restclient.RestException;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.chat.Messages;
import com.talrora.db.DBAdapter;
import com.talrora.service.ServiceFactory;
import com.talrora.service.ServiceImpl;
import com.talrora.service.Url;
import com.talrora.test.AppTestCase;
import com.talrora.util.LockScreenAlarmReceiver;
import com.talrora.util.PreferenceUtil;
import com.talrora.vo.ChatDetails;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.UserProfileDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;


import stub.backend.Backend;

public class SettingsTest extends AppTestCase {

	/**
	 * A seeded member and password that other test classes import as well.
	 */
	public static final String MAYA = "maya.lopez@peers.example";
	public static final String MAYA_PASSWORD = "Maya#2024";

	@Before
	public void seed() {
		Backend.seedUsers();
	}

	/** Gives a member a passcode through the app's own service calls, as CreatePasscode does. */
	public static void setPasscodeOnBackend(String userName, String password, String pin) throws Exception {
		ServiceImpl service = ServiceFactory.getServiceHandle(app());
		// A service sign-in provides the session key that the profile update must carry.
		LoginResponse session = serviceSignIn(userName, password);
		UserProfileDetails profile = new UserProfileDetails();
		profile.userName = userName;
		profile.sessionKey = session.sessionKey;
		profile.screenLockPin = pin;
		// The profile update sends this registration status with the pin.
		profile.regStatusName = "Reg Completed";
		service.updateUserProfile(profile);
	}

	public static SettingsMain openSettings(HomeContainer home) {
		home.findViewById(R.id.host_menu_settings).performClick();
		waitUntil("settings", () -> shownFragment(home) instanceof SettingsMain);
		// The cast is safe only because the wait just confirmed the fragment's type.
		return (SettingsMain) shownFragment(home);
	}

	private static void clickDialogButton(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dialog).getButton(which).performClick();
		// An always-true wait still idles the main looper once, so work the click posted runs
		// before the caller checks.
		waitUntil("dialog handled", () -> true);
	}

	public static String loadedUrl(HomeContainer home, int id) {
		// Robolectric's WebView records the last URL given to it instead of loading it.
		return shadowOf((WebView) home.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		assertEquals("Major Version : 2.7 | Minor Version :" + home.getString(R.string.txt_build_minor_version),
				text(home, R.id.settings_footer));

		home.findViewById(R.id.invite).performClick();
		// Invite starts an activity rather than a fragment, so its intent is read from the
		// shadow's queue of started activities.
		Intent invite = shadowOf(home).getNextStartedActivity();
		assertEquals(home.getString(R.string.invite_subject), invite.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(invite.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.endsWith(home.getString(R.string.talrora_url)));

		home.findViewById(R.id.faq).performClick();
		waitUntil("faq", () -> shownFragment(home) instanceof FaqOrTermsAndPolicies);
		assertEquals("https://help.example/hc/en-us",
				loadedUrl(home, R.id.terms_policies_webview));
		// Each page opens over settings, so Back must return there before the next row can be
		// clicked.
		pressBack(home);
		waitUntil("settings again", () -> shownFragment(home) instanceof SettingsMain);
		home.findViewById(R.id.terms_conditions).performClick();
		waitUntil("terms", () -> shownFragment(home) instanceof FaqOrTermsAndPolicies);
		assertEquals("https://terms.example/terms/terms_inapp.html",
				loadedUrl(home, R.id.terms_policies_webview));
		pressBack(home);
		waitUntil("settings again", () -> shownFragment(home) instanceof SettingsMain);
		home.findViewById(R.id.our_backers).performClick();
		waitUntil("our backers", () -> shownFragment(home) instanceof OurBackers);
		assertEquals(Url.OUR_BACKERS, loadedUrl(home, R.id.terms_policies_webview));
	}

	@Test
	public void deleteChatHistoryAfterConfirm() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		String me = PreferenceUtil.getUserChatId(home);
		ChatDetails chat = new ChatDetails();
		chat.chatUserId = me;
		chat.fromUserId = "peer";
		chat.toUserId = me;
		chat.message = "hello";
		// With read status "2" the row counts as unread, as the count of 1 below shows; the
		// message is to the signed-in user.
		chat.readStatus = "2";
		chat.timeInMillis = System.currentTimeMillis();
		new DBAdapter(home).saveChatDetails(chat);
		assertEquals(1, new DBAdapter(home).getUnReadMsgCount(me));

		openSettings(home);
		home.findViewById(R.id.delete_chat_history).performClick();
		// Nothing is deleted until the confirm dialog's positive button is pressed.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, new DBAdapter(home).getUnReadMsgCount(me));
	}

	@Test
	public void deactivateThenActivateAccount() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		home.findViewById(R.id.deactivate_account).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil("deactivated", () -> !Backend.user(MAYA).active);
		waitUntil("label", () -> text(home, R.id.deactivate_account).equals(home.getString(R.string.txt_activate_account)));

		// Activating again needs no confirmation, so no dialog button is pressed here.
		home.findViewById(R.id.deactivate_account).performClick();
		waitUntil("activated", () -> Backend.user(MAYA).active);
		waitUntil("label", () -> text(home, R.id.deactivate_account).equals(home.getString(R.string.txt_deactivate_account)));
	}

	public static void pressBack(Activity activity) {
		// Only a key-down is sent, straight to the activity's onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static void tapMenu(HomeContainer home, int id) {
		shadowOf(home).clickMenuItem(id);
	}

	@Test
	public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		home.findViewById(R.id.change_password).performClick();
		waitUntil("change password", () -> shownFragment(home) instanceof ChangePassword);
		type(home, R.id.current_password, MAYA_PASSWORD);
		type(home, R.id.new_password, "Maya#2025");
		// The new password and its confirmation differ, so the screen refuses before any service
		// call and shows the mismatch toast.
		type(home, R.id.confirm_password, "Maya#2026");
		tapMenu(home, R.id.action_change);
		assertEquals(home.getString(R.string.valid_mismatch_password), latestToastText());

		type(home, R.id.new_password, "Maya#2025");
		type(home, R.id.confirm_password, "Maya#2025");
		tapMenu(home, R.id.action_change);
		waitUntil("back in settings", () -> shownFragment(home) instanceof SettingsMain);
		assertEquals(home.getString(R.string.change_password_success), latestToastText());
		// A fresh HomeContainer must log into chat with the stored, changed password.
		HomeContainer again = Robolectric.buildActivity(HomeContainer.class).setup().get();
		waitUntil("chat login with the changed password", () -> chatLoggedIn(again));

		assertNotNull(serviceSignIn(MAYA, "Maya#2025").sessionKey);
		try {
			serviceSignIn(MAYA, MAYA_PASSWORD);
			fail("the old password still signs in");
		} catch (RestException e) {
			assertEquals(app().getString(R.string.error_101), e.getMessage());
		}
	}

	@Test
	public void passwordChangeIsForcedAfterAResetThenMessagesOpen() throws Exception {
		// The reset gives the member a temporary password, which the backend returns for the
		// sign-in.
		ServiceFactory.getServiceHandle(app()).forgotPassword(MAYA);
		HomeContainer home = signIn(MAYA, Backend.temporaryPassword(MAYA));
		waitUntil("forced change", () -> shownFragment(home) instanceof ChangePassword);
		type(home, R.id.current_password, Backend.temporaryPassword(MAYA));
		type(home, R.id.new_password, "Maya#2025");
		type(home, R.id.confirm_password, "Maya#2025");
		tapMenu(home, R.id.action_change);
		waitUntil("messages", () -> shownFragment(home) instanceof Messages);
		// After the change the reset flag is "N" both in preferences and on the backend, so the
		// next sign-in is not forced again.
		assertEquals("N", PreferenceUtil.getPasswordFlag(home));
		assertEquals("N", Backend.user(MAYA).resetPasswordFlag);
	}

	@Test
	public void passcodeIsChangedOnTheKeypadAndAWrongCurrentOneRefused() throws Exception {
		// The backend must hold the current passcode before sign-in, so that the app picks it up.
		setPasscodeOnBackend(MAYA, MAYA_PASSWORD, "1234");
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		home.findViewById(R.id.passcode_settings).performClick();
		waitUntil("passcode settings", () -> shownFragment(home) instanceof PasscodeSettings);
		PasscodeSettings screen = (PasscodeSettings) shownFragment(home);
		home.findViewById(R.id.current_passcode).requestFocus();
		// Twelve digits with the current field focused: 9999 as current, then 5678 as new and
		// confirmation. The test relies on the screen moving on after each group of four.
		for (String digits : new String[] {"9999", "5678", "5678"}) {
			keys(screen, digits);
		}
		tapMenu(home, R.id.action_change);
		// 9999 does not match the current passcode, so the change is refused with a toast and the
		// screen stays.
		assertEquals(home.getString(R.string.valid_incorrect_passcode), latestToastText());

		home.findViewById(R.id.current_passcode).requestFocus();
		// Only the current passcode is retyped; the new and confirm values from before are kept.
		keys(screen, "1234");
		tapMenu(home, R.id.action_change);
		waitUntil("back in settings", () -> shownFragment(home) instanceof SettingsMain);
		assertEquals("5678", Backend.user(MAYA).screenLockPin);
		assertEquals("5678", PreferenceUtil.getPassCode(home));
	}

	private static void keys(PasscodeSettings screen, String digits) {
		for (char c : digits.toCharArray()) {
			// The char is passed as its character code, both as the primary code and as the only
			// entry in the key codes.
			screen.onKey(c, new int[] {c});
		}
	}

	@Test
	public void passcodeSwitchSetsAndCancelsTheLockAlarm() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		SwitchCompat passcode = (SwitchCompat) home.findViewById(R.id.passcode_status);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// Passcode lock is on for this member after sign-in.
		assertTrue(passcode.isChecked());
		passcode.performClick();
		assertFalse(PreferenceUtil.getPasscodeStatus(home));
		// Turning the switch off must cancel the lock alarm as well as store the status.
		assertNull(alarms.getNextScheduledAlarm());
		passcode.performClick();
		assertTrue(PreferenceUtil.getPasscodeStatus(home));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(LockScreenAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The lock alarm repeats every 180000 ms, three minutes.
		assertEquals(180000, alarm.interval);
		passcode.performClick();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void feedbackIsCountedAndSentAndEmptyTextRefused() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		openSettings(home);
		home.findViewById(R.id.feedback).performClick();
		waitUntil("feedback", () -> shownFragment(home) instanceof SendFeedback);
		// Sending with empty text is refused with a toast before any service call.
		tapMenu(home, R.id.action_send);
		assertEquals(home.getString(R.string.valid_feedback), latestToastText());

		type(home, R.id.feedback, "Love the chat room");
		// The counter shows characters left of 500; the text has 18, so it shows 482.
		assertEquals(String.valueOf(500 - 18), text(home, R.id.text_count));
		tapMenu(home, R.id.action_send);
		waitUntil("back in settings", () -> shownFragment(home) instanceof SettingsMain);
		assertEquals(home.getString(R.string.send_feed_submit), latestToastText());
		// The backend holds exactly one feedback for MAYA, with the text as typed.
		assertEquals(java.util.Collections.singletonList("Love the chat room"), Backend.feedback(MAYA));
	}
}
