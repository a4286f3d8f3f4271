/*
 * Robolectric tests that sign a member in through the Login screen and check which fragment the
 * HomeContainer host shows, and whether its navigation drawer is locked. The helpers work
 * together: saveProfile writes a registration status, and optionally a name, to the backend
 * through ServiceImpl, and then signInToHome signs in again so the host chooses its first screen
 * from that saved state. The tests cover routing by registration status and by temporary password,
 * each drawer menu entry, and the notification extras on the launch intent.
 */
package com.talrora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.talrora.account.AboutMe1;
import com.talrora.account.AboutMe2;
import com.talrora.account.CreatePasscode;
import com.talrora.account.FilterSettingsStep1;
import com.talrora.account.FilterSettingsStep2;
import com.talrora.account.Inbox;
import com.talrora.account.PendingRequests;
import com.talrora.account.Profile;
import com.talrora.chat.ChatRoom;
import com.talrora.chat.Connections;
import com.talrora.chat.Matches;
import com.talrora.chat.Messages;
import com.talrora.chat.OneToOneChat;
import com.talrora.rssfeed.NewsFeed;
import com.talrora.service.ServiceImpl;
import com.talrora.settings.ChangePassword;
import com.talrora.settings.SettingsMain;
import com.talrora.test.AppTestCase;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Backend;

public class HomeContainerTest extends AppTestCase {

	/**
	 * Signs the member in on the Login screen, as a user would, and waits for the first screen of the
	 * HomeContainer that Login starts.
	 */
	private static HomeContainer signInToHome(String userName, String password) throws Exception {
		HomeContainer activity = signIn(userName, password);
		// The first fragment may not be shown yet when signIn returns, so waiting until one is
		// shown keeps assertShows from comparing against null.
		waitUntil("first screen", () -> shownFragment(activity) != null);
		return activity;
	}

	/** Saves the member's registration status (and name) on the backend, as the registration steps do. */
	private static void saveProfile(String userName, String password, String status, String firstName,
			String lastName) throws Exception {
		ServiceImpl service = new ServiceImpl(app());
		UserProfileDetails profile = new UserProfileDetails();
		profile.userName = userName;
		// The update carries a session key from a fresh service-level sign-in with the same
		// credentials.
		profile.sessionKey = serviceSignIn(userName, password).sessionKey;
		profile.regStatusName = status;
		profile.firstName = firstName;
		profile.lastName = lastName;
		service.updateUserProfile(profile);
	}

	private static void assertShows(Class<? extends Fragment> screen, HomeContainer activity) {
		Fragment shown = shownFragment(activity);
		// isInstance also accepts subclasses of the expected screen, and the failure message names
		// both the expected and the shown fragment.
		assertTrue(screen.getSimpleName() + " expected, shown: " + shown, screen.isInstance(shown));
	}

	@Test
	public void opensTheStepTheRegistrationStatusNames() throws Exception {
		String user = newMember("Secret#1");
		HomeContainer home = signInToHome(user, "Secret#1");
		// A brand-new member has no status saved by this test yet, so the first step, AboutMe1, is
		// expected, with the drawer locked closed.
		assertShows(AboutMe1.class, home);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, home.mDrawerLayout.getDrawerLockMode(GravityCompat.START));

		// statuses and screens are parallel arrays, and each saved status opens the step after the
		// one it names, for example "About Me 1" leads to AboutMe2 and "Filter 1" leads to
		// FilterSettingsStep2.
		String[] statuses = {"About Me 1", "Filter 1", "Filter 2", "Reg Completed"};
		Class<?>[] screens = {AboutMe2.class, FilterSettingsStep2.class, CreatePasscode.class, Matches.class};
		for (int i = 0; i < statuses.length; i++) {
			saveProfile(user, "Secret#1", statuses[i], null, null);
			// The member signs in again after every save because the host picks its screen at
			// sign-in.
			home = signInToHome(user, "Secret#1");
			assertShows(screens[i].asSubclass(Fragment.class), home);
		}
		// Only after "Reg Completed" is the drawer expected to be unlocked.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, home.mDrawerLayout.getDrawerLockMode(GravityCompat.START));

		// A temporary password from forgot-password signs in to the forced password change.
		new ServiceImpl(app()).forgotPassword(user);
		// The status is still "Reg Completed", yet the temporary password leads to ChangePassword
		// with the drawer locked again.
		home = signInToHome(user, Backend.temporaryPassword(user));
		assertShows(ChangePassword.class, home);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, home.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
	}

	@Test
	public void drawerOpensEachScreenItLists() throws Exception {
		String user = newMember("Secret#1");
		saveProfile(user, "Secret#1", "Reg Completed", "Dana", "Reyes");
		HomeContainer home = signInToHome(user, "Secret#1");
		// The header is expected to join the saved first and last names with one space.
		assertEquals("Dana Reyes", ((TextView) home.findViewById(R.id.host_drawer_name)).getText().toString());

		// Each menu id in entries is paired with the screen at the same index in screens.
		int[] entries = {R.id.host_menu_messages, R.id.host_menu_chatroom, R.id.host_menu_requests,
				R.id.host_menu_inbox, R.id.host_menu_news, R.id.host_menu_profile, R.id.host_menu_filters,
				R.id.host_menu_settings, R.id.host_menu_matches};
		Class<?>[] screens = {Messages.class, ChatRoom.class, PendingRequests.class, Inbox.class, NewsFeed.class,
				Profile.class, FilterSettingsStep1.class, SettingsMain.class, Matches.class};
		for (int i = 0; i < entries.length; i++) {
			// Copying the class into a local variable makes it effectively final, so the lambda
			// can capture it, which screens[i] with the changing i cannot do.
			Class<?> screen = screens[i];
			// The drawer is reopened before every click, so each entry is clicked from the same
			// open state.
			home.mDrawerLayout.openDrawer(GravityCompat.START);
			home.findViewById(entries[i]).performClick();
			waitUntil(screen.getSimpleName(), () -> screen.isInstance(shownFragment(home)));
		}
	}

	@Test
	public void notificationExtrasOpenTheirScreen() throws Exception {
		String user = newMember("Secret#1");
		saveProfile(user, "Secret#1", "Reg Completed", null, null);
		String peer = Backend.seedUsers().get(0);
		// The seeded connection gives the member a peer, whose user_chat_id goes on every intent.
		Backend.seedConnection(user, peer);
		// The returned activity is discarded, and this sign-in is kept only for the login state it
		// leaves behind.
		signInToHome(user, "Secret#1");

		String[] extras = {"Inbox", "Connections", "Request", "Chat"};
		Class<?>[] screens = {Inbox.class, Connections.class, PendingRequests.class, OneToOneChat.class};
		for (int i = 0; i < extras.length; i++) {
			// Each intent sets just one flag extra to true, so each new host has exactly one
			// screen to open.
			Intent intent = new Intent(app(), HomeContainer.class).putExtra(extras[i], true)
					.putExtra("user_chat_id", Backend.user(peer).userChatId);
			HomeContainer home = Robolectric.buildActivity(HomeContainer.class, intent).setup().get();
			Class<?> screen = screens[i];
			waitUntil(screen.getSimpleName(), () -> screen.isInstance(shownFragment(home)));
		}
	}
}
