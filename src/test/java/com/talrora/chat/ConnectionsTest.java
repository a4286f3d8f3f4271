/*
 * Tests the Connections list reached from Messages' floating button. It covers the recent and all
 * sections, search, removal, paging, the online dot in a reused row, a member with an empty last
 * name, and parsing of the response code. Connections to Maya are seeded in the stub backend
 * before seedAndSignIn. Most checks read the laid-out RecyclerView from MatchesTest.list.
 * openConnections bundles the open-and-wait steps that the later tests share.
 */
package com.talrora.chat;

import static com.talrora.chat.MatchesTest.confirm;
import static com.talrora.chat.MatchesTest.findView;
import static com.talrora.chat.MatchesTest.list;
import static com.talrora.chat.MatchesTest.namedMembers;
import static com.talrora.chat.MatchesTest.rowNamed;
import static com.talrora.chat.MatchesTest.scrollToEnd;
import static com.talrora.chat.MatchesTest.search;
import static com.talrora.chat.MatchesTest.seedAndSignIn;
import static com.talrora.chat.MatchesTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.parser.ChatParser;
import com.talrora.service.ServiceImpl;
import com.talrora.test.AppTestCase;
import com.talrora.vo.ConnectionResponse;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;

import stub.backend.Backend;

public class ConnectionsTest extends AppTestCase {

	private static final String MAYA = "maya.lopez@peers.example";
	private static final String[] OTHERS = {"daniel.kim@peers.example", "priya.shah@peers.example",
			"lucas.martin@peers.example", "noah.brown@peers.example"};

	@Test
	public void theConnectionListAnswersResponseCodeIsRead() throws Exception {
		// Parsing a response with an empty responseObject checks that responseCode reaches the
		// ConnectionResponse unchanged.
		ConnectionResponse response = new ChatParser().parseGetConnectionResponse(
				"{\"responseCode\":\"200\",\"message\":\"Connections.\",\"responseObject\":[]}");
		assertEquals("200", response.responseCode);
	}

	@Test
	public void recentAndAllConnectionsSearchRemoveAndChat() throws Exception {
		Backend.seedUsers();
		// Each of the four others becomes Maya's connection on the backend before she signs in.
		for (String other : OTHERS) {
			Backend.seedConnection(MAYA, other);
		}
		HomeContainer home = seedAndSignIn(0);
		home.findViewById(R.id.host_menu_messages).performClick();
		waitUntil("messages", () -> shownFragment(home) instanceof Messages);
		findView(home.findViewById(R.id.floatingbutton_holder), ImageButton.class).performClick();
		// the three most recent on top, then all four
		waitUntil("connections", () -> shownFragment(home) instanceof Connections
				&& list(home, R.id.recycler_view).getChildCount() == 7 && Backend.holds("connected", MAYA, OTHERS[0]));
		// the favourites sync ends the loading
		waitUntil("synced", () -> shownFragment(home).getView().findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
		// With 3 recent rows above the 4 in the all section, row 0 heads the recent section and
		// row 3 heads the all section.
		View first = list(home, R.id.recycler_view).getChildAt(0);
		assertEquals("Recent Connections", text(first, R.id.connection_header));
		assertEquals("All Connections", text(list(home, R.id.recycler_view).getChildAt(3), R.id.connection_header));

		search(home, "Lu");
		// "Lu" matches only Lucas, so a single row is expected, and a search result shows no
		// section header.
		waitUntil("search", () -> list(home, R.id.recycler_view).getChildCount() == 1);
		assertEquals(View.GONE, list(home, R.id.recycler_view).getChildAt(0).findViewById(R.id.connection_header).getVisibility());
		search(home, "");
		waitUntil("all again", () -> list(home, R.id.recycler_view).getChildCount() == 7);

		// Row 5 is the third of the four rows in the all section; the test expects Noah there and
		// from then on finds his row by name.
		String noah = text(list(home, R.id.recycler_view).getChildAt(5), R.id.username);
		assertTrue(noah, noah.startsWith("Noah"));
		// The delete button acts on a finger put down, through its own touch listener. A No answer
		// must keep the connection, and a Yes must remove it from both the server and the list.
		touch(rowNamed(home, R.id.recycler_view, R.id.username, noah).findViewById(R.id.button_message_list_delete), MotionEvent.ACTION_DOWN);
		confirm(false);
		assertTrue(Backend.holds("connected", MAYA, OTHERS[3]));
		touch(rowNamed(home, R.id.recycler_view, R.id.username, noah).findViewById(R.id.button_message_list_delete), MotionEvent.ACTION_DOWN);
		confirm(true);
		waitUntil("removed", () -> !Backend.holds("connected", MAYA, OTHERS[3])
				&& rowNamed(home, R.id.recycler_view, R.id.username, noah) == null);

		// opened from Messages, a tap opens the chat
		touch(list(home, R.id.recycler_view).getChildAt(0).findViewById(R.id.connection_layout), MotionEvent.ACTION_UP);
		waitUntil("chat", () -> shownFragment(home) instanceof OneToOneChat);
	}

	/** Opens the connections from Messages' button and waits until the favourites sync has ended. */
	private static RecyclerView openConnections(HomeContainer home, int rows) {
		home.findViewById(R.id.host_menu_messages).performClick();
		waitUntil("messages", () -> shownFragment(home) instanceof Messages);
		findView(home.findViewById(R.id.floatingbutton_holder), ImageButton.class).performClick();
		// rows is compared with the adapter's item count, which also counts rows that are not laid
		// out, not just the rows shown.
		waitUntil("connections", () -> shownFragment(home) instanceof Connections
				&& list(home, R.id.recycler_view).getAdapter().getItemCount() == rows
				&& shownFragment(home).getView().findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
		return list(home, R.id.recycler_view);
	}

	/** Scrolled to the end, the list gets the next page of connections, each connection once. */
	@Test
	public void theNextPageOfConnections() throws Exception {
		Backend.seedUsers();
		for (String peer : namedMembers(31, "Member")) {
			Backend.seedConnection(MAYA, peer);
		}
		HomeContainer home = seedAndSignIn(0);
		// the three most recent on top, then the first page of 30
		RecyclerView connections = openConnections(home, 33);
		scrollToEnd(connections);
		waitUntil("next page", () -> connections.getAdapter().getItemCount() >= 34
				&& shownFragment(home).getView().findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
		// The next page holds only the 31st connection, so the count must be exactly 34. Waiting
		// for at least 34 and then asserting 34 would expose a connection added twice.
		assertEquals(34, connections.getAdapter().getItemCount());
	}

	/** A row that showed an offline member gives an online one the online dot. */
	@Test
	public void anOnlineMemberAfterAnOfflineOneInTheSameRow() throws Exception {
		Backend.seedUsers();
		UserProfileDetails online = new UserProfileDetails();
		online.userName = OTHERS[1];
		// Priya signs in through the service to get a session key, then her profile is updated
		// with the connection status id that the test expects to show as online.
		online.sessionKey = serviceSignIn(OTHERS[1], "Priya#2024").sessionKey;
		online.connectionStatusId = "1";
		new ServiceImpl(app()).updateUserProfile(online);
		Backend.seedConnection(MAYA, OTHERS[1]);
		Backend.seedConnection(MAYA, OTHERS[3]);
		HomeContainer home = seedAndSignIn(0);
		openConnections(home, 2);
		// Searching Noah first and then Pri makes the single row show the offline member before
		// the online one. The dot must then follow the member, not the colour the row had before.
		search(home, "Noah");
		waitUntil("Noah", () -> list(home, R.id.recycler_view).getChildCount() == 1
				&& text(list(home, R.id.recycler_view).getChildAt(0), R.id.username).startsWith("Noah"));
		search(home, "Pri");
		waitUntil("Priya", () -> list(home, R.id.recycler_view).getChildCount() == 1
				&& text(list(home, R.id.recycler_view).getChildAt(0), R.id.username).startsWith("Priya"));
		View dot = list(home, R.id.recycler_view).getChildAt(0).findViewById(R.id.status);
		assertEquals(home.getResources().getColor(R.color.online),
				((GradientDrawable) dot.getBackground()).getColor().getDefaultColor());
	}

	/** A connection whose last name is empty is stored and listed by its first name. */
	@Test
	public void aConnectionWithAnEmptyLastName() throws Exception {
		Backend.seedUsers();
		// namedMembers(1, "") makes one member whose first name is "Peer" plus 'a' + 0/26 and 'a'
		// + 0%26, that is "Peeraa", with an empty last name.
		Backend.seedConnection(MAYA, namedMembers(1, "").get(0));
		HomeContainer home = seedAndSignIn(0);
		RecyclerView connections = openConnections(home, 1);
		waitUntil("listed", () -> connections.getChildCount() == 1);
		// The listed name is the first name, a space, and the empty last name, so it ends in a
		// space.
		assertEquals("Peeraa ", text(connections.getChildAt(0), R.id.username));
	}
}
