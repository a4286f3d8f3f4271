/*
 * Tests the settings list of blocked members: blocking is done through the app's own task and
 * checked on the backend, then the list is opened from settings. One test unblocks both rows by
 * long-pressing each and confirming in the dialog, waiting until the backend relation and the
 * adapter count both change. Another taps a row to open that member's profile, and another checks
 * how a member with an empty last name is shown. Blocking relies on the signed-in user being MAYA,
 * because that is whose relation the wait checks.
 */
package com.talrora.settings;

import static com.talrora.account.PendingRequestsTest.clearLastName;
import static com.talrora.chat.MatchesTest.list;
import static com.talrora.chat.MatchesTest.seedAndSignIn;
import static com.talrora.chat.MatchesTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;

import com.talrora.account.Profile;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;
import com.talrora.util.TalroraAsyncTask;
import com.talrora.vo.UnblockUserRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

public class BlockedUsersTest extends AppTestCase {

	/**
	 * User names of seeded members; the block relation is checked between these exact strings.
	 */
	private static final String MAYA = "maya.lopez@peers.example";
	private static final String DANIEL = "daniel.kim@peers.example";
	private static final String NOAH = "noah.brown@peers.example";

	/** Blocks a member through the app's own service call, as Profile's block does. */
	private static void block(HomeContainer home, String target) {
		// The block task takes an UnblockUserRequest carrying the same three fields; user name and
		// session key come from the preferences that sign-in stored.
		UnblockUserRequest request = new UnblockUserRequest();
		request.userName = PreferenceUtil.getUsername(home);
		request.sessionKey = PreferenceUtil.getSessionKey(home);
		request.targetUserName = target;
		// The listener overrides nothing, so the only way to see the result is on the backend,
		// which is what the wait below polls.
		new TalroraAsyncTask(home, TalroraAsyncTask.TASK_BLOCK_USER, new TalroraAsyncTask.TalroraAsyncTaskListener() {})
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
		// Checks MAYA as the blocker, so this helper only works while MAYA is the member signed in
		// on home.
		waitUntil("blocked", () -> Backend.holds("blocked", MAYA, target));
	}

	@Test
	public void unblockByLongPressAndOpenAProfile() throws Exception {
		Backend.seedUsers();
		Backend.seedConnection(MAYA, DANIEL);
		Backend.seedConnection(MAYA, NOAH);
		HomeContainer home = seedAndSignIn(0);
		block(home, DANIEL);
		block(home, NOAH);
		SettingsTest.openSettings(home);
		home.findViewById(R.id.blocked_users).performClick();
		// Both blocks must be loaded before any row is pressed, hence the wait on the adapter
		// count and not just the screen.
		waitUntil("two blocked", () -> shownFragment(home) instanceof BlockedUsers
				&& list(home, R.id.recycler_view).getAdapter().getItemCount() == 2);
		// The first row is Daniel's; the later taps rely on this order.
		assertEquals("Daniel K", text(list(home, R.id.recycler_view).getChildAt(0), R.id.username));

		list(home, R.id.recycler_view).getChildAt(0).findViewById(R.id.blocked_users_layout).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Unblocking is done from the dialog the long press opens, not from the row itself.
		dialog.findViewById(R.id.unblock).performClick();
		waitUntil("Daniel unblocked", () -> !Backend.holds("blocked", MAYA, DANIEL)
				&& list(home, R.id.recycler_view).getAdapter().getItemCount() == 1);
		// Daniel's row is gone, so row 0 is now Noah's.
		list(home, R.id.recycler_view).getChildAt(0).findViewById(R.id.blocked_users_layout).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unblock).performClick();
		waitUntil("none blocked", () -> !Backend.holds("blocked", MAYA, NOAH)
				&& list(home, R.id.recycler_view).getAdapter().getItemCount() == 0);
	}

	@Test
	public void tapOpensTheBlockedProfile() throws Exception {
		Backend.seedUsers();
		Backend.seedConnection(MAYA, DANIEL);
		HomeContainer home = seedAndSignIn(0);
		block(home, DANIEL);
		SettingsTest.openSettings(home);
		home.findViewById(R.id.blocked_users).performClick();
		waitUntil("blocked", () -> shownFragment(home) instanceof BlockedUsers
				&& list(home, R.id.recycler_view).getChildCount() == 1);
		// The row count in the wait ensures a laid-out child exists to tap.
		tapRow(home, R.id.recycler_view, 0);
		waitUntil("profile", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(DANIEL));
		assertTrue(Backend.holds("blocked", MAYA, DANIEL));
		// Blocking is one way: MAYA blocked DANIEL, not the reverse.
		assertFalse(Backend.holds("blocked", DANIEL, MAYA));
	}

	@Test
	public void aBlockedMemberWithoutALastNameIsListed() throws Exception {
		// Member 1 in the seeded order is Daniel, as the assertion below shows.
		clearLastName(1);
		Backend.seedConnection(MAYA, DANIEL);
		HomeContainer home = seedAndSignIn(0);
		block(home, DANIEL);
		SettingsTest.openSettings(home);
		home.findViewById(R.id.blocked_users).performClick();
		waitUntil("Daniel listed", () -> shownFragment(home) instanceof BlockedUsers
				&& list(home, R.id.recycler_view).getChildCount() == 1);
		// First name, a space, then the empty last name, hence the trailing space.
		assertEquals("Daniel ", text(list(home, R.id.recycler_view).getChildAt(0), R.id.username));
	}
}
