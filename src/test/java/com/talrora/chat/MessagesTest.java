/*
 * Exercises the Messages conversation list through its UI alone. Setup seeds two connections for
 * the signed-in member, opens Messages and waits until the connections are stored locally. It then
 * delivers one chat broadcast from each connection, so the list starts with two rows. The tests
 * drive the rows with clicks, popup menu choices, search text and touch events, and check both
 * what the list shows and what the backend records. Row lookup, popup choice, dialog confirmation
 * and sign-in come from the MatchesTest helpers.
 */
package com.talrora.chat;

import static com.talrora.chat.MatchesTest.choosePopupItem;
import static com.talrora.chat.MatchesTest.confirm;
import static com.talrora.chat.MatchesTest.list;
import static com.talrora.chat.MatchesTest.rowNamed;
import static com.talrora.chat.MatchesTest.search;
import static com.talrora.chat.MatchesTest.seedAndSignIn;
import static com.talrora.chat.MatchesTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.db.DBAdapter;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;

import stub.backend.Backend;

public class MessagesTest extends AppTestCase {

	private static final String MAYA = "maya.lopez@peers.example";
	private static final String DANIEL = "daniel.kim@peers.example";
	private static final String PRIYA = "priya.shah@peers.example";

	/**
	 * Signed-in home screen, created afresh by setup for each test; row and rowText read its list.
	 */
	private HomeContainer home;

	/** Maya, connected to Daniel and Priya, opens Messages; each sends her a message. */
	@Before
	public void twoConversations() throws Exception {
		Backend.seedUsers();
		Backend.seedConnection(MAYA, DANIEL);
		Backend.seedConnection(MAYA, PRIYA);
		home = seedAndSignIn(0);
		home.findViewById(R.id.host_menu_messages).performClick();
		// Waits for the second connection's local row as well as for the screen, so both messages
		// below arrive after the conversations' partners are stored.
		waitUntil("connections saved", () -> shownFragment(home) instanceof Messages
				&& new DBAdapter(home).getFromEmail(Backend.user(PRIYA).userChatId) != null);
		// The times order the conversations: the later one, at 2000, is expected as the first row.
		receive(DANIEL, "Hi Maya", 1000);
		receive(PRIYA, "Hello from Toronto", 2000);
		waitUntil("two conversations", () -> list(home, R.id.messages_recyclerView).getChildCount() == 2);
		// The sync that opening Messages started ends before a test acts, as its reload resets the list.
		finishTasks();
	}

	/** A chat message from that member arrives, as the chat client broadcasts it. */
	private void receive(String from, String message, long time) {
		// Sender and recipient are chat ids with the chat domain appended, and the time is sent as
		// a string.
		app().sendBroadcast(new Intent("com.zalvirel.xmpp.chat.RECIEVED").putExtra("isChatMessage", true)
				.putExtra("chat_type", "chat").putExtra("chat_from", Backend.user(from).userChatId + "@instapeerchat")
				.putExtra("chat_to", PreferenceUtil.getUserChatId(home) + "@instapeerchat")
				.putExtra("chat_time", String.valueOf(time)).putExtra("chat_message", message));
		// The condition is already true, so this wait only gives queued work, such as the
		// broadcast's delivery, a turn before returning.
		waitUntil("message received", () -> true);
	}

	/**
	 * Finds the row whose userid text matches the name, or null while none is shown.
	 */
	private View row(String name) {
		return rowNamed(home, R.id.messages_recyclerView, R.id.userid, name);
	}

	/** The text of a view in that member's row, or null while the row is not shown. */
	private String rowText(String name, int id) {
		View row = row(name);
		return row == null ? null : text(row, id);
	}

	@Test
	public void conversationsFilterSearchAndOpenAChat() throws Exception {
		assertEquals("Priya S", text(list(home, R.id.messages_recyclerView).getChildAt(0), R.id.userid));
		assertEquals("Hello from Toronto", text(row("Priya S"), R.id.message));
		// One unread message from that member shows as the count.
		assertEquals("1", text(row("Priya S"), R.id.textView7));
		assertEquals("Hi Maya", text(row("Daniel K"), R.id.message));

		// On a fresh row, relativeLayout11 hearts the member, as the backend check confirms.
		row("Daniel K").findViewById(R.id.relativeLayout11).performClick();
		waitUntil("hearted", () -> Backend.holds("hearted", MAYA, DANIEL));
		// Lets the heart's follow-up work end before the filter reloads the list.
		finishTasks();
		home.findViewById(R.id.action_more).performClick();
		choosePopupItem(R.id.fav);
		waitUntil("favorites", () -> list(home, R.id.messages_recyclerView).getChildCount() == 1 && row("Daniel K") != null);
		assertEquals("Favorites", text(home, R.id.messages_title));
		home.findViewById(R.id.action_more).performClick();
		choosePopupItem(R.id.recent);
		// Recent leaves a single row: the conversation with the later message.
		waitUntil("recent", () -> list(home, R.id.messages_recyclerView).getChildCount() == 1 && row("Priya S") != null);
		home.findViewById(R.id.action_more).performClick();
		choosePopupItem(R.id.all);
		waitUntil("all", () -> list(home, R.id.messages_recyclerView).getChildCount() == 2);

		search(home, "Dan");
		waitUntil("search", () -> list(home, R.id.messages_recyclerView).getChildCount() == 1 && row("Daniel K") != null);

		// The row opens its chat on the touch's release rather than on a click.
		touch(row("Daniel K").findViewById(R.id.msg_layout_front), MotionEvent.ACTION_UP);
		waitUntil("chat", () -> shownFragment(home) instanceof OneToOneChat);
		// The chat screen gets the peer's chat id as its user_chat_id argument.
		assertEquals(Backend.user(DANIEL).userChatId, shownFragment(home).getArguments().getString("user_chat_id"));
	}

	@Test
	public void swipeActionsHeartClearAndDelete() throws Exception {
		// The same button reads "Add to" before the heart and "Remove from" once the row is a
		// favorite.
		assertEquals("Add to", text(row("Daniel K"), R.id.textView3));
		row("Daniel K").findViewById(R.id.relativeLayout11).performClick();
		waitUntil("hearted", () -> Backend.holds("hearted", MAYA, DANIEL));
		home.findViewById(R.id.action_more).performClick();
		choosePopupItem(R.id.fav);
		waitUntil("in favorites", () -> "Remove from".equals(rowText("Daniel K", R.id.textView3)));
		// Clicking it again on a favorite row takes the heart off.
		row("Daniel K").findViewById(R.id.relativeLayout11).performClick();
		waitUntil("heart removed", () -> !Backend.holds("hearted", MAYA, DANIEL));

		home.findViewById(R.id.action_more).performClick();
		choosePopupItem(R.id.all);
		waitUntil("all", () -> row("Priya S") != null);
		// After confirmation, relativeLayout10 clears the conversation; the row stays and shows
		// "No messages".
		row("Priya S").findViewById(R.id.relativeLayout10).performClick();
		confirm(true);
		waitUntil("cleared", () -> "No messages".equals(rowText("Priya S", R.id.message)));
		assertEquals("Conversation cleared.", latestToastText());

		row("Priya S").findViewById(R.id.relativeLayout9).performClick();
		// Cancelling the delete dialog leaves the row in place.
		confirm(false);
		assertNotNull(row("Priya S"));
		row("Priya S").findViewById(R.id.relativeLayout9).performClick();
		confirm(true);
		// Once confirmed, relativeLayout9 removes the row from the list.
		waitUntil("deleted", () -> row("Priya S") == null);
	}
}
