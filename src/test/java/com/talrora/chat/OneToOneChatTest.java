/*
 * Drives one-to-one chat end to end. The app signs in and logs into the chat server, while each
 * test also logs the peer in through a separate Smack XMPPTCPConnection and records the chat
 * messages that connection receives. A message typed in the app's compose box must reach the
 * peer's listener. A message sent by the peer must show in the open chat, and as an unread count
 * and notification while Messages is in front, and it must still arrive after the app's session is
 * displaced and re-established. Tests call resetChat first and wait for chatLoggedIn before
 * opening a chat; those that open extra connections disconnect them at the end.
 */
package com.talrora.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.db.DBAdapter;
import com.talrora.test.AppTestCase;
import com.talrora.util.PreferenceUtil;


import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.Backend;
import stub.backend.Store;

public class OneToOneChatTest extends AppTestCase {
	static final String MAYA = "maya.lopez@peers.example";
	static final String DANIEL = "daniel.kim@peers.example";

	/** Seeds the members afresh; no room is joined. */
	protected static void resetChat() throws Exception {
		Backend.seedUsers();
		ChatBaseActivity.isJoined = false;
	}

	/** A second chat user: a plain XMPP client logged in with that member's chat id and password. */
	protected static XMPPTCPConnection chatClient(String email) throws Exception {
		Store.User u = Backend.user(email);
		// Port 5222 on the chat host, with "instapeerchat" as the service domain, the same domain
		// the tests append to chat ids.
		ConnectionConfiguration config = new ConnectionConfiguration("chat-lb.example", 5222, "instapeerchat");
		// With SecurityMode.required, Smack fails the connection rather than continuing without
		// TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		// Logs in under the resource "test", as a session apart from the app's own.
		connection.login(u.userChatId, u.chatPassword, "test");
		return connection;
	}

	protected static void send(XMPPTCPConnection from, String to, String text) throws Exception {
		// A chat-type message, the only kind that the listener from received records.
		Message message = new Message(to, Message.Type.chat);
		message.setBody(text);
		from.sendPacket(message);
	}

	public static boolean chatLoggedIn(ChatBaseActivity activity) {
		// The checks short-circuit, so this can be polled before the chat client or its connection
		// exists.
		return activity.chatClient != null && activity.chatClient.getConnection() != null
				&& activity.chatClient.getConnection().isAuthenticated();
	}

	/** Waits for the screen's list to show a row whose name starts with the text, and returns it. */
	protected static View waitForRow(View screen, int listId, int nameId, String name) {
		RecyclerView list = (RecyclerView) screen.findViewById(listId);
		// A one-element array lets the lambda hand the match back out.
		View[] row = new View[1];
		waitUntil("a row for " + name, () -> {
			// Rescans every visible row on each poll; when several names match, the last one found
			// wins, and rows without the name view are skipped.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = (TextView) list.getChildAt(i).findViewById(nameId);
				if (text != null && text.getText().toString().startsWith(name)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** From Messages, through its button to the connections, opens a chat with a connection. */
	protected static void openNewChat(HomeContainer home, String name) {
		home.findViewById(R.id.host_menu_messages).performClick();
		waitUntil("messages", () -> shownFragment(home) instanceof Messages);
		((ViewGroup) home.findViewById(R.id.floatingbutton_holder)).getChildAt(0).performClick();
		waitUntil("connections", () -> shownFragment(home) instanceof Connections);
		// The connection row is tapped with touch events rather than clicked.
		tap(waitForRow(shownFragment(home).getView(), R.id.recycler_view, R.id.username, name).findViewById(R.id.connection_layout));
		waitUntil("chat screen", () -> shownFragment(home) instanceof OneToOneChat);
	}

	protected static List<Message> received(XMPPTCPConnection connection) {
		// Copy-on-write, so the connection's delivery thread can append while the test thread
		// polls the list.
		List<Message> messages = new CopyOnWriteArrayList<>();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The cast holds because the filter below passes only chat messages.
				messages.add((Message) packet);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		// Only messages that arrive after this call are recorded, so tests register it before
		// anything is sent.
		return messages;
	}

	protected static void tap(View view) {
		// A press and a release at the same instant and point, which the view handles as a tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void chatWithAConnection() throws Exception {
		resetChat();
		Backend.seedConnection(MAYA, DANIEL);
		HomeContainer home = signIn(MAYA, "Maya#2024");
		XMPPTCPConnection daniel = chatClient(DANIEL);
		// Listening starts before the chat opens, so the first message cannot be missed.
		List<Message> toDaniel = received(daniel);

		waitUntil("chat login", () -> chatLoggedIn(home));
		openNewChat(home, "Daniel");
		((EditText) home.findViewById(R.id.message)).setText("Hi Daniel");
		home.findViewById(R.id.send_btn).performClick();
		waitUntil("Daniel gets it", () -> !toDaniel.isEmpty());
		assertEquals("Hi Daniel", toDaniel.get(0).getBody());

		// The app's bare chat address: its chat id plus the service domain.
		String maya = Backend.user(MAYA).userChatId + "@instapeerchat";
		send(daniel, maya, "Hi Maya");
		// Kept from before the reply, so every poll reads the same chat view.
		View chat = shownFragment(home).getView();
		waitUntil("reply shows", () -> texts(chat).contains("Hi Maya"));
		assertTrue(texts(chat).contains("Hi Daniel"));

		// The first message started the conversation on the backend: Messages lists it now.
		home.findViewById(R.id.host_menu_messages).performClick();
		waitUntil("messages", () -> shownFragment(home) instanceof Messages);
		// The row is kept so the chat can be opened again after the next message.
		View row = waitForRow(shownFragment(home).getView(), R.id.messages_recyclerView, R.id.userid, "Daniel");

		// A message while another screen shows: notification and unread count; opening the chat reads it.
		send(daniel, maya, "Are you there?");
		TextView unread = (TextView) home.findViewById(R.id.messages_count);
		// The count shows on the home screen while Messages, not the chat, is in front.
		waitUntil("unread count", () -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted for the unread message.
		assertEquals(1, shadowOf(notifications).size());
		tap(row.findViewById(R.id.msg_layout_front));
		waitUntil("chat screen", () -> shownFragment(home) instanceof OneToOneChat);
		waitUntil("message shows", () -> texts(shownFragment(home).getView()).contains("Are you there?"));
		// Opening the chat cancels the notification and hides the count.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(View.GONE, unread.getVisibility());
		daniel.disconnect();
	}

	@Test
	public void reconnectsAfterTheServerDrops() throws Exception {
		resetChat();
		Backend.seedConnection(MAYA, DANIEL);
		HomeContainer home = signIn(MAYA, "Maya#2024");
		XMPPTCPConnection daniel = chatClient(DANIEL);
		List<Message> toDaniel = received(daniel);
		waitUntil("chat login", () -> chatLoggedIn(home));
		openNewChat(home, "Daniel");
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
		waitUntil("connected", () -> chatLoggedIn(home));
		// The subtitle once connected; it is compared again after the reconnect.
		CharSequence status = toolbar.getSubtitle();
		assertNotEquals("connecting...", String.valueOf(status));

		// The server drops the app's session: a second login with the same resource replaces it.
		XMPPConnection dropped = home.chatClient.getConnection();
		ConnectionConfiguration config = new ConnectionConfiguration("chat-lb.example", 5222, "instapeerchat");
		XMPPTCPConnection maya = new XMPPTCPConnection(config);
		maya.connect();
		maya.login(Backend.user(MAYA).userChatId, Backend.user(MAYA).chatPassword,
				StringUtils.parseResource(dropped.getUser()));
		// The toolbar shows "connecting..." while the app is without a session.
		waitUntil("connecting...", () -> "connecting...".equals(String.valueOf(toolbar.getSubtitle())));
		// Reconnected means a new authenticated connection object and the subtitle back to what it
		// was before the drop.
		waitUntil("reconnected", () -> chatLoggedIn(home) && home.chatClient.getConnection() != dropped
				&& status.equals(toolbar.getSubtitle()));

		((EditText) home.findViewById(R.id.message)).setText("Back again");
		home.findViewById(R.id.send_btn).performClick();
		// The first message the peer gets must be the one sent after reconnecting, since nothing
		// was sent before it.
		waitUntil("Daniel gets it", () -> !toDaniel.isEmpty() && toDaniel.get(0).getBody().equals("Back again"));
		send(daniel, Backend.user(MAYA).userChatId + "@instapeerchat", "Welcome back");
		waitUntil("reply shows", () -> texts(shownFragment(home).getView()).contains("Welcome back"));
		maya.disconnect();
		daniel.disconnect();
	}

	/** A message stored while the phone was in English still shows once its language is French. */
	@Test
	public void aMessageDatedInAnotherLanguageShows() throws Exception {
		resetChat();
		Backend.seedConnection(MAYA, DANIEL);
		HomeContainer home = signIn(MAYA, "Maya#2024");
		home.findViewById(R.id.host_menu_messages).performClick();
		// As in the Messages setup, the peer's connection row must be stored before the message
		// arrives.
		waitUntil("connections saved", () -> new DBAdapter(home).getFromEmail(Backend.user(DANIEL).userChatId) != null);
		// The same chat broadcast that MessagesTest sends, dated at time 1000.
		app().sendBroadcast(new Intent("com.zalvirel.xmpp.chat.RECIEVED").putExtra("isChatMessage", true)
				.putExtra("chat_type", "chat").putExtra("chat_from", Backend.user(DANIEL).userChatId + "@instapeerchat")
				.putExtra("chat_to", PreferenceUtil.getUserChatId(home) + "@instapeerchat")
				.putExtra("chat_time", "1000").putExtra("chat_message", "Hi Maya"));
		waitUntil("message received", () -> true);
		// Saved so the finally block can restore it, and tests that follow do not run in French.
		Locale english = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			// The chat opens and formats its stored message under the French default.
			openNewChat(home, "Daniel");
			waitUntil("message shows", () -> texts(shownFragment(home).getView()).contains("Hi Maya"));
		} finally {
			Locale.setDefault(english);
		}
	}
}
