/*
 * Tests the public chat room through the chat server, with the app signed in as Maya. Where a
 * second member is needed, Daniel connects with a separate Smack client and joins the same
 * multi-user room. joinRoom is the shared entry: it waits for the chat login, opens the room so
 * the app logs in to chat again, then joins. Join state is checked in both
 * ChatBaseActivity.isJoined and the backend's activeInChatRoom flag. Each test starts with
 * resetChat.
 */
package com.talrora.chat;

import static com.talrora.chat.OneToOneChatTest.DANIEL;
import static com.talrora.chat.OneToOneChatTest.MAYA;
import static com.talrora.chat.OneToOneChatTest.chatClient;
import static com.talrora.chat.OneToOneChatTest.chatLoggedIn;
import static com.talrora.chat.OneToOneChatTest.resetChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrora.account.Profile;
import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.test.AppTestCase;
import com.zalvirel.xmpp.client.XMPPChatClient;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.Backend;

public class ChatRoomTest extends AppTestCase {

	@Test
	public void joinTalkAndLeaveTheRoom() throws Exception {
		resetChat();
		HomeContainer home = signIn(MAYA, "Maya#2024");
		XMPPTCPConnection daniel = chatClient(DANIEL);
		MultiUserChat room = new MultiUserChat(daniel, "GroupChat@conference.instapeerchat");
		// Smack hands room messages to the listener on its own thread while waitUntil reads the
		// list on the test thread, so a copy-on-write list is used.
		List<String> toDaniel = new CopyOnWriteArrayList<>();
		room.addMessageListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				toDaniel.add(((Message) packet).getBody());
			}
		});
		// Daniel's nickname carries his chat id after "chatId:". The screen is expected to show
		// only "Daniel K", and a tap on it opens a profile, unlike the plain "Daniel" nickname in
		// aSenderWithoutAChatIdOpensNoProfile.
		room.join("Daniel KchatId:" + Backend.user(DANIEL).userChatId);
		joinRoom(home, MAYA);
		// Advancing the main looper one second of clock time lets delayed main-thread work run
		// before the toolbar subtitle is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
		assertEquals("One Person Online", toolbar.getSubtitle());

		((EditText) home.findViewById(R.id.message)).setText("Hello room");
		home.findViewById(R.id.send_btn).performClick();
		waitUntil("Daniel gets it", () -> toDaniel.contains("Hello room"));
		room.sendMessage("Hi from Daniel");
		View screen = shownFragment(home).getView();
		waitUntil("both show", () -> texts(screen).contains("Hi from Daniel") && texts(screen).contains("Hello room"));
		assertTrue(texts(screen).contains("Daniel K"));

		shadowOf(home).clickMenuItem(R.id.action_join_leave);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Leaving requires both the app's static join flag and the backend's room flag to be
		// cleared; Daniel should then be the room's only occupant.
		waitUntil("left", () -> !ChatBaseActivity.isJoined && !Backend.user(MAYA).activeInChatRoom);
		waitUntil("Daniel alone", () -> room.getOccupantsCount() == 1);
		daniel.disconnect();

		// Tapping a sender's name opens their profile.
		senderName(screen, "Daniel K").performClick();
		waitUntil("profile", () -> shownFragment(home) instanceof Profile);
	}

	/**
	 * Searches depth-first, children in index order, for the first view with id chat_from whose
	 * text equals the name exactly; returns null when no view matches.
	 */
	static View senderName(View view, String name) {
		if (view.getId() == R.id.chat_from && name.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = senderName(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aClosedRoomShowsGreyed() throws Exception {
		resetChat();
		// With the room marked deleted on the backend, the chat room must show as offline: grey
		// overlay, toast, and a send button that cannot be clicked.
		Backend.setChatRoomDeleted(true);
		HomeContainer home = signIn(MAYA, "Maya#2024");
		home.findViewById(R.id.host_menu_chatroom).performClick();
		waitUntil("chat room", () -> shownFragment(home) instanceof ChatRoom);
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
		waitUntil("offline", () -> "Offline".equals(String.valueOf(toolbar.getSubtitle())));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_greyoverlay).getVisibility());
		assertEquals("The chat room is offline.", latestToastText());
		assertFalse(home.findViewById(R.id.send_btn).isClickable());
		// The deleted flag is switched back so the following tests see the room again.
		Backend.setChatRoomDeleted(false);
	}

	/** Opens the room once the chat login that opening it starts again (it connects to the chat server again) is done, and joins it. */
	private static View joinRoom(HomeContainer home, String userName) {
		waitUntil("chat login", () -> chatLoggedIn(home));
		// The connection in use before the room opens is kept so the later wait can tell the new
		// chat login from this one; chatLoggedIn alone would already be true.
		XMPPConnection first = home.chatClient.getConnection();
		home.findViewById(R.id.host_menu_chatroom).performClick();
		waitUntil("chat room", () -> shownFragment(home) instanceof ChatRoom);
		waitUntil("chat login", () -> chatLoggedIn(home) && home.chatClient.getConnection() != first);
		shadowOf(home).clickMenuItem(R.id.action_join_leave);
		waitUntil("joined", () -> ChatBaseActivity.isJoined && Backend.user(userName).activeInChatRoom);
		return shownFragment(home).getView();
	}

	/** A member whose last name is empty joins the room, and leaves it as the app goes to the background. */
	@Test
	public void aMemberWithAnEmptyLastNameJoinsAndLeaves() throws Exception {
		resetChat();
		String ann = MatchesTest.namedMembers(1, "").get(0);
		ActivityController<HomeContainer> controller = signInController(ann, "Peer#2024");
		joinRoom(controller.get(), ann);
		// userLeaving delivers the user-leave callback an activity gets when it goes to the
		// background, and the test expects that alone to leave the room.
		controller.userLeaving();
		waitUntil("left", () -> !ChatBaseActivity.isJoined && !Backend.user(ann).activeInChatRoom);
	}

	/** A room message from a nickname without a chat id: tapping the name opens no profile. */
	@Test
	public void aSenderWithoutAChatIdOpensNoProfile() throws Exception {
		resetChat();
		HomeContainer home = signIn(MAYA, "Maya#2024");
		View screen = joinRoom(home, MAYA);
		XMPPTCPConnection daniel = chatClient(DANIEL);
		MultiUserChat room = new MultiUserChat(daniel, "GroupChat@conference.instapeerchat");
		room.join("Daniel");
		room.sendMessage("Hello from elsewhere");
		waitUntil("shows", () -> texts(screen).contains("Hello from elsewhere"));
		senderName(screen, "Daniel").performClick();
		// An always-true wait gives the tap's queued work one round before the assertion, as the
		// shared helpers do after their taps.
		waitUntil("tap", () -> true);
		assertTrue(shownFragment(home) instanceof ChatRoom);
		daniel.disconnect();
		shadowOf(home).clickMenuItem(R.id.action_join_leave);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("left", () -> !ChatBaseActivity.isJoined);
	}

	/** The chat screens' activity lets go of its screen on/off receiver when it is destroyed. */
	@Test
	public void aDestroyedScreenKeepsNoScreenReceiver() throws Exception {
		resetChat();
		ActivityController<HomeContainer> controller = signInController(MAYA, "Maya#2024");
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		// While the activity is alive, exactly one receiver answers ACTION_SCREEN_OFF; after
		// destroy there must be none.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(screenOff).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app()).getReceiversForIntent(screenOff).isEmpty());
	}

	@Test
	public void joiningWithNoChatConnectionSaysTheRoomIsOffline() throws Exception {
		resetChat();
		HomeContainer home = signIn(MAYA, "Maya#2024");
		waitUntil("chat login", () -> chatLoggedIn(home));
		XMPPConnection first = home.chatClient.getConnection();
		home.findViewById(R.id.host_menu_chatroom).performClick();
		waitUntil("chat room", () -> shownFragment(home) instanceof ChatRoom);
		waitUntil("chat login", () -> chatLoggedIn(home) && home.chatClient.getConnection() != first);
		// A connect that fails leaves the client with no connection.
		XMPPConnection live = home.chatClient.getConnection();
		XMPPChatClient.getInstance(home).setConnection(null);

		((EditText) home.findViewById(R.id.message)).setText("Hello room");
		home.findViewById(R.id.send_btn).performClick();
		// Answering the dialog that the send brings up with its positive button must end in the
		// offline toast, with the room still unjoined.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("offline", () -> "The chat room is offline.".equals(latestToastText()));
		assertFalse(ChatBaseActivity.isJoined);
		live.disconnect();
	}
}
