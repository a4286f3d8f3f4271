/*
 * Checks the requests screen against the stub backend. Seeded connection requests are listed for
 * the signed-in member, who accepts or declines them from the list or from the requester's
 * profile. Each action's effect is read back with Backend.holds. Rows are found by the name they
 * show, the first name, a space and the last initial, through MatchesTest.rowNamed. clearLastName
 * changes a seed member's profile through the app's own ServiceImpl, which lets a test check that
 * a requester without a last name is still listed.
 */
package com.talrora.account;

import static com.talrora.chat.MatchesTest.list;
import static com.talrora.chat.MatchesTest.rowNamed;
import static com.talrora.chat.MatchesTest.seedAndSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.chat.MatchesTest;
import com.talrora.service.ServiceImpl;
import com.talrora.test.AppTestCase;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;

import stub.backend.Backend;

public class PendingRequestsTest extends AppTestCase {

	/**
	 * Seed member accounts. MAYA is the member seedAndSignIn(0) signs in and the receiver of every
	 * seeded request; the others are senders.
	 */
	private static final String MAYA = "maya.lopez@peers.example";
	private static final String DANIEL = "daniel.kim@peers.example";
	private static final String PRIYA = "priya.shah@peers.example";
	private static final String LUCAS = "lucas.martin@peers.example";

	/** The row of the requests list that shows this name. */
	private static View row(HomeContainer home, String name) {
		// Returns null once no row shows the name, which the waits below use to tell that a row
		// has gone.
		return rowNamed(home, R.id.recycler_view, R.id.received_username, name);
	}

	/** Empties a seed member's last name through a profile update of theirs (seed member i). */
	public static void clearLastName(int i) throws Exception {
		UserProfileDetails profile = new UserProfileDetails();
		// Index i selects both the seed user name and its password in MatchesTest.PASSWORDS, so
		// the two lists must stay in the same order.
		profile.userName = Backend.seedUsers().get(i);
		profile.sessionKey = serviceSignIn(profile.userName, MatchesTest.PASSWORDS[i]).sessionKey;
		// An empty string, not null, is sent as the new last name.
		profile.lastName = "";
		new ServiceImpl(app()).updateUserProfile(profile);
	}

	@Test
	public void acceptAndDeclineReceivedRequests() throws Exception {
		// Three requests from different senders to the same member; the list must show all three
		// before any action.
		Backend.seedUsers();
		Backend.seedRequest(DANIEL, MAYA);
		Backend.seedRequest(LUCAS, MAYA);
		Backend.seedRequest(PRIYA, MAYA);
		HomeContainer home = seedAndSignIn(0);
		home.findViewById(R.id.host_menu_requests).performClick();
		waitUntil("requests", () -> shownFragment(home) instanceof PendingRequests
				&& list(home, R.id.recycler_view).getAdapter().getItemCount() == 3);

		// Accepting removes the row, and afterwards the pair is connected on the server.
		row(home, "Daniel K").findViewById(R.id.accept).performClick();
		waitUntil("accepted", () -> row(home, "Daniel K") == null);
		assertTrue(Backend.holds("connected", MAYA, DANIEL));
		// Declining removes the row and must leave neither a pending request nor a connection in
		// either direction.
		row(home, "Lucas M").findViewById(R.id.decline).performClick();
		waitUntil("declined", () -> row(home, "Lucas M") == null);
		assertFalse(Backend.holds("requested", LUCAS, MAYA));
		assertFalse(Backend.holds("connected", MAYA, LUCAS));

		// the last one from her profile: the list is empty afterwards
		row(home, "Priya S").findViewById(R.id.received_users_profile).performClick();
		// A profile opened from a received request shows the accept/decline buttons.
		waitUntil("Priya's profile", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(PRIYA));
		assertEquals(View.VISIBLE, home.findViewById(R.id.accept_decline_layout).getVisibility());
		// Accepting from the profile returns to the requests list, which is then empty because the
		// other two were handled above.
		home.findViewById(R.id.button_accept).performClick();
		waitUntil("no requests left", () -> shownFragment(home) instanceof PendingRequests
				&& list(home, R.id.recycler_view).getAdapter().getItemCount() == 0);
		assertTrue(Backend.holds("connected", MAYA, PRIYA));
	}

	@Test
	public void aRequestFromAMemberWithoutALastNameIsListed() throws Exception {
		// Index 3 of the seed list must be the member LUCAS names. The row sought below reads
		// "Lucas " with nothing after the space, since the last initial is missing.
		clearLastName(3);
		Backend.seedRequest(LUCAS, MAYA);
		HomeContainer home = seedAndSignIn(0);
		home.findViewById(R.id.host_menu_requests).performClick();
		waitUntil("Lucas's request", () -> shownFragment(home) instanceof PendingRequests && row(home, "Lucas ") != null);
		row(home, "Lucas ").findViewById(R.id.received_users_profile).performClick();
		waitUntil("Lucas's profile", () -> shownFragment(home) instanceof Profile && text(home, R.id.email).equals(LUCAS));
		// The profile header keeps the same form: the first name and a trailing space.
		assertEquals("Lucas ", text(home, R.id.profile_name_txt));
	}
}
