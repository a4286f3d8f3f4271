/*
 * Exercises another member's profile as seen by seed member 0. From a match, the member bookmarks,
 * unbookmarks and sends a connection request. For a connection, the member starts a chat, blocks,
 * unblocks, reports abuse and removes the connection. Each menu action goes through openMore and
 * MatchesTest.choosePopupItem, and destructive ones go through a confirm dialog answered by
 * MatchesTest.confirm. Results are checked by the exact toast text and by Backend.holds on the
 * stub backend.
 */
package com.talrora.account;

import static com.talrora.chat.MatchesTest.choosePopupItem;
import static com.talrora.chat.MatchesTest.confirm;
import static com.talrora.chat.MatchesTest.seedAndSignIn;
import static com.talrora.chat.MatchesTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.chat.Connections;
import com.talrora.chat.Matches;
import com.talrora.chat.MatchesTest;
import com.talrora.chat.OneToOneChat;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Backend;

public class ProfileTest extends AppTestCase {

	private static final String MAYA = "maya.lopez@peers.example";
	private static final String DANIEL = "daniel.kim@peers.example";
	private static final String EMMA = "emma.wilson@peers.example";

	/**
	 * The more action exists only once the profile's menu is in place, so the helper waits for it
	 * before every click; the popup item is chosen by the caller afterwards.
	 */
	private static void openMore(HomeContainer home) {
		waitUntil("profile menu", () -> home.findViewById(R.id.action_more) != null);
		home.findViewById(R.id.action_more).performClick();
	}

	@Test
	public void connectAndBookmarkAMatch() throws Exception {
		// Waits until the first match row shows a user id, meaning the list has been filled.
		HomeContainer home = seedAndSignIn(0);
		waitUntil("matches", () -> shownFragment(home) instanceof Matches
				&& MatchesTest.rowText(home, R.id.matches_recyclerView, 0, R.id.userid) != null);
		home.getWalkThroughRelative().setVisibility(View.GONE);
		// For member 0 the first match row leads to EMMA's profile, identified by the email shown.
		tapRow(home, R.id.matches_recyclerView, 0);
		waitUntil("Emma's profile", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(EMMA));

		openMore(home);
		choosePopupItem(R.id.action_bookmark);
		// Toast texts are matched exactly; the server state is checked right after.
		waitUntil("bookmarked", () -> "User Bookmarked".equals(latestToastText()));
		assertTrue(Backend.holds("bookmarked", MAYA, EMMA));
		openMore(home);
		choosePopupItem(R.id.action_remove_bookmark);
		// Matched exactly, including the two spaces in the app's text.
		waitUntil("bookmark removed", () -> "Removed  Bookmark".equals(latestToastText()));
		assertFalse(Backend.holds("bookmarked", MAYA, EMMA));

		// Connect sends a request, swaps in the request-sent button and stores a request count of
		// "1" in preferences.
		home.findViewById(R.id.button_connect).performClick();
		waitUntil("request sent", () -> "Connection Request Sent".equals(latestToastText()));
		assertTrue(Backend.holds("requested", MAYA, EMMA));
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_request_sent).getVisibility());
		assertEquals("1", PreferenceUtil.getRequestCount(home, "requestCount"));
	}

	@Test
	public void chatBlockUnblockReportAndRemoveAConnection() throws Exception {
		// The connection is seeded after sign-in; the activity built below sees it when it loads
		// its list.
		seedAndSignIn(0);
		Backend.seedConnection(MAYA, DANIEL);
		// a tap on the connections notification
		HomeContainer home = Robolectric.buildActivity(HomeContainer.class,
				new Intent(app(), HomeContainer.class).putExtra("Connections", true)).setup().get();
		// With the Connections extra set to true, the new activity opens the Connections list; the
		// wait also needs the first row's user name.
		waitUntil("connections", () -> shownFragment(home) instanceof Connections
				&& MatchesTest.rowText(home, R.id.recycler_view, 0, R.id.username) != null);
		// The row opens the profile on a touch-up on its connection_layout, so a touch event is
		// dispatched to that view.
		MatchesTest.touch(MatchesTest.list(home, R.id.recycler_view).getChildAt(0).findViewById(R.id.connection_layout), MotionEvent.ACTION_UP);
		waitUntil("Daniel's profile", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(DANIEL));
		// For an existing connection the connect button reads Start Conversation and opens the
		// chat.
		assertEquals("Start Conversation", text(home, R.id.button_connect));
		home.findViewById(R.id.button_connect).performClick();
		waitUntil("chat", () -> shownFragment(home) instanceof OneToOneChat);
		// The chat receives the other member's chat id as its user_chat_id argument.
		assertEquals(Backend.user(DANIEL).userChatId, shownFragment(home).getArguments().getString("user_chat_id"));
		// The back key returns from the chat to the same profile.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("profile again", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(DANIEL));

		openMore(home);
		choosePopupItem(R.id.action_block_user);
		// Answering no to the confirm dialog leaves the block unsaved.
		confirm(false);
		assertFalse(Backend.holds("blocked", MAYA, DANIEL));
		openMore(home);
		choosePopupItem(R.id.action_block_user);
		confirm(true);
		// Answering yes blocks; the menu then offers unblock, which takes effect without a
		// confirm.
		waitUntil("blocked", () -> "Connection Blocked".equals(latestToastText()));
		assertTrue(Backend.holds("blocked", MAYA, DANIEL));
		openMore(home);
		choosePopupItem(R.id.action_unblock_user);
		waitUntil("unblocked", () -> "Connection Unblocked".equals(latestToastText()));
		assertFalse(Backend.holds("blocked", MAYA, DANIEL));

		openMore(home);
		choosePopupItem(R.id.action_report_abuse);
		waitUntil("report screen", () -> shownFragment(home) instanceof ReportAbuse);
		// without a reason nothing is sent; without a comment it is asked for
		((EditText) home.findViewById(R.id.report_abuse_comments)).setText("Rude messages");
		home.findViewById(R.id.action_done).performClick();
		waitUntil("idle", () -> true);
		assertFalse(Backend.holds("reported", MAYA, DANIEL));
		// The report screen also stays open after the refused Done.
		assertTrue(shownFragment(home) instanceof ReportAbuse);
		home.findViewById(R.id.report_abuse_reason2).performClick();
		((EditText) home.findViewById(R.id.report_abuse_comments)).setText("");
		home.findViewById(R.id.action_done).performClick();
		waitUntil("comment asked for", () -> "Please enter your comments.".equals(latestToastText()));
		((EditText) home.findViewById(R.id.report_abuse_comments)).setText("Rude messages");
		home.findViewById(R.id.action_done).performClick();
		// A complete report shows its toast and returns to the profile.
		waitUntil("reported", () -> "Reported Abuse".equals(latestToastText()) && shownFragment(home) instanceof Profile);
		assertTrue(Backend.holds("reported", MAYA, DANIEL));

		openMore(home);
		choosePopupItem(R.id.action_remove_connection);
		// Answering no keeps the connection.
		confirm(false);
		assertTrue(Backend.holds("connected", MAYA, DANIEL));
		openMore(home);
		choosePopupItem(R.id.action_remove_connection);
		confirm(true);
		waitUntil("removed", () -> "Connection Removed".equals(latestToastText()));
		assertFalse(Backend.holds("connected", MAYA, DANIEL));
		// After removal the app goes back to the Connections list.
		waitUntil("back on connections", () -> shownFragment(home) instanceof Connections);
	}

	@Test
	public void aMatchOpenedWithoutABookmarkArgumentCanBeBookmarked() throws Exception {
		HomeContainer home = seedAndSignIn(0);
		waitUntil("matches", () -> shownFragment(home) instanceof Matches);
		// The Profile is built by hand with only button_action and username, no bookmark argument,
		// and pushed with the Matches tag. The bookmark item must still be offered and must work.
		Profile profile = new Profile();
		Bundle args = new Bundle();
		args.putString("button_action", "connect");
		args.putString("username", EMMA);
		profile.setArguments(args);
		home.startFragmentWithoutAnimation(profile, "Matches", true);
		waitUntil("Emma's profile", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(EMMA));
		openMore(home);
		choosePopupItem(R.id.action_bookmark);
		waitUntil("bookmarked", () -> "User Bookmarked".equals(latestToastText()));
		assertTrue(Backend.holds("bookmarked", MAYA, EMMA));
	}
}
