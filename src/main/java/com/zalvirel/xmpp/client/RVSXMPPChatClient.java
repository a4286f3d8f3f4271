/*
 * Wraps the shared XMPPChatClient so callers can connect, join a group chat room, send direct or
 * room messages and disconnect through one object. Each constructor fetches the client singleton,
 * so every wrapper in the process delegates to the same connection and room state. The listener
 * given to the second constructor takes effect only if no client exists yet.
 */
package com.zalvirel.xmpp.client;

import android.content.Context;

import com.zalvirel.xmpp.client.listeners.ProcessListener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

public class RVSXMPPChatClient  {

	private XMPPChatClient client;
	
	public RVSXMPPChatClient(Context context) {
		client = XMPPChatClient.getInstance(context);
	}
	
	public RVSXMPPChatClient(Context context, ProcessListener authListener) {
		client = XMPPChatClient.getInstance(context, authListener);
	}
	
	public void connect(String host, int port, String service, String username, String password) {
		client.connect(host, port, service, username, password);
	}
	
	public void joinChatRoom(String roomName,String user) throws SmackException.NotConnectedException {
		client.joinChatRoom(roomName,user);
	}
	
	public boolean isJoinedGroup(String roomName) {
		return client.isJoinedGroup(roomName);
	}
	
	public void leaveChatRoom(String user) throws SmackException.NotConnectedException {
		if (client != null) {
			client.leaveChatRoom(user);
		}
	}
	
	public void sendGroupMessage(String text) throws SmackException.NotConnectedException {
		client.sendGroupMessage(text);
	}
	
	public void sendMessage(String to, String text) throws SmackException.NotConnectedException {
		client.sendMessage(to, text);
	}
	
	/**
	 * Returns 0 when no room is joined.
	 */
	public int getOccupantsCount() {
		return client.getOccupantsCount();
	}
	
	public XMPPConnection getConnection() {
		return client.getConnection();
	}
	
	public void disconnect(ProcessListener listener) {
			client.disconnect(listener);
		}
	
	public boolean isConnecting() {
		// Reads the client's public field directly instead of calling its isConnecting() method;
		// both give the same flag.
		return client.isConnecting;
	}
	
	public void setConnectingStatus(boolean isConnecting) {
		client.setConnectingStatus(isConnecting);
	}
}
