/*
 * Integration tests that sign one member in to the chat server several times under different
 * resources, then check what passes between those sessions. They cover a ping answered with a
 * reply carrying the same packet ID, a status change seen by the member's other session, and
 * presence set after an earlier session has been closed. Each test opens its connections through
 * login and disconnects them at the end.
 */
package com.zalvirel.xmpp.client;

import static org.junit.Assert.assertNotNull;

import com.talrora.test.AppTestCase;
import com.zalvirel.xmpp.client.listeners.Ping;
import com.zalvirel.xmpp.client.listeners.PingPacketListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.Backend;
import stub.backend.Store;

public class XMPPClientTest extends AppTestCase {
	static final String MAYA = "maya.lopez@peers.example";

	/** A session of the member's chat account, under the resource given. */
	private static XMPPTCPConnection login(String email, String resource) throws Exception {
		Backend.seedUsers();
		Store.User u = Backend.user(email);
		ConnectionConfiguration config = new ConnectionConfiguration("chat-lb.example", 5222, "instapeerchat");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		// The resource gives each session its own full JID, so two logins with the same email can
		// address each other.
		connection.login(u.userChatId, u.chatPassword, resource);
		return connection;
	}

	@Test
	public void aPongCarriesThePingsId() throws Exception {
		XMPPTCPConnection pinged = login(MAYA, "pinged");
		XMPPTCPConnection pinger = login(MAYA, "pinger");
		Ping ping = new Ping();
		ping.setFrom(pinger.getUser());
		ping.setTo(pinged.getUser());
		// The collector is created before the ping is handled, so an immediate reply is not
		// missed, and it accepts only packets with the ping's ID.
		PacketCollector replies = pinger.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		new PingPacketListener(pinged).processPacket(ping);
		// nextResult gives null when no reply arrives within 10000 ms, which fails the test.
		assertNotNull(replies.nextResult(10000));
		pinged.disconnect();
		pinger.disconnect();
	}

	@Test
	public void aNewStatusReachesTheUsersOtherSession() throws Exception {
		XMPPTCPConnection phone = login(MAYA, "phone");
		XMPPTCPConnection tablet = login(MAYA, "tablet");
		// Copy-on-write because the listener adds from Smack's packet thread while the test thread
		// reads, and String.valueOf records a missing status as the text null.
		List<String> statuses = new CopyOnWriteArrayList<>();
		tablet.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				statuses.add(String.valueOf(((Presence) packet).getStatus()));
			}
		}, new PacketTypeFilter(Presence.class));
		XMPPUserPresence.getInstance(phone).setUserStatus("Out for a walk");
		waitUntil("the status", () -> statuses.contains("Out for a walk"));
		phone.disconnect();
		tablet.disconnect();
	}

	@Test
	public void aLaterLoginsPresenceGoesOnItsOwnConnection() throws Exception {
		XMPPTCPConnection first = login(MAYA, "first");
		XMPPUserPresence.getInstance(first).setUserPresenceOnline();
		first.disconnect();
		// There is no assertion: the test passes as long as setting presence on the second session
		// throws nothing once the first session has been disconnected.
		XMPPTCPConnection second = login(MAYA, "second");
		XMPPUserPresence.getInstance(second).setUserPresenceOnline();
		second.disconnect();
	}
}
