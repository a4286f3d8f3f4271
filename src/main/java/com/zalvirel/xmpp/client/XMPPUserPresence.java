package com.zalvirel.xmpp.client;

import android.util.Log;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class XMPPUserPresence {
	
	private static final String TAG = "XMPPUserPresence";
	
	private static XMPPUserPresence userPresence;
	private XMPPConnection connection;
	
	public XMPPUserPresence(XMPPConnection connection) {
		this.connection = connection;
	}
	
	/**
	 * A call with another connection than the instance's (a new login) creates a new instance for
	 * it.
	 */
	public static XMPPUserPresence getInstance(XMPPConnection connection) {
		if (userPresence == null || userPresence.connection != connection) {
			userPresence = new XMPPUserPresence(connection);
		}
		return userPresence;
	}
	
	/**
	 * Set online user presence to XMPP server.
	 */
	public void setUserPresenceOnline() throws SmackException.NotConnectedException {
		// Sets both the type and the mode to available. A NotConnectedException goes to the
		// caller, unlike in the offline method.
		Presence p = new Presence(Presence.Type.available);
        p.setMode(Presence.Mode.available);
        connection.sendPacket(p);
	}
	
	/**
	 * Set offline user presence to XMPP server.
	 */
	public void setUserPresenceOffline() {
		Presence offlinePresence = new Presence(Presence.Type.unavailable);
        // Here a missing connection is only logged.
        try {
			connection.sendPacket(offlinePresence);
		} catch (SmackException.NotConnectedException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Get Presence of a specified user from the roster.
	 * 
	 * @param user the user id
	 */
	public Presence getUserPresence(String user) {
		return connection.getRoster().getPresence(user);
	}
	
	/**
	 * Send the current user's presence with the new status message.
	 */
	public void setUserStatus(String statusMsg) throws SmackException.NotConnectedException {
		// An available presence carrying the status, sent so that contacts see it.
		Presence p = new Presence(Presence.Type.available);
	    p.setStatus(statusMsg);
	    connection.sendPacket(p);
	}
	
	/**
	 * Get the status of a specified user.
	 * 
	 * @param user the user id
	 */
	public String getUserStatus(String user) {
		Presence p = getUserPresence(user);
		// This is null when the user's presence carries no status text.
		return p.getStatus();
	}


}
