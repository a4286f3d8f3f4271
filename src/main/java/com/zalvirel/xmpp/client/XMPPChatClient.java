/*
 * Holds one process-wide XMPP client that opens a TCP connection requiring TLS, logs in once
 * connected, joins and leaves a single multi-user chat room, and sends direct and room messages.
 * connect() stores the credentials and starts an asynchronous connect. The connected() callback
 * then adds listeners and starts the asynchronous login with those credentials, so connect() must
 * come first. The connection and the current room are shared fields that later calls read. Events
 * reach the app as broadcasts: one action carries an isChatServerConnected flag, another carries
 * an occupant count or a join-failure flag.
 */
package com.zalvirel.xmpp.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvirel.xmpp.client.async.ConnectToXMPPAsync;
import com.zalvirel.xmpp.client.async.LoginToXMPPAsync;
import com.zalvirel.xmpp.client.listeners.IConnectionSetter;
import com.zalvirel.xmpp.client.listeners.ISetConnectionListener;
import com.zalvirel.xmpp.client.listeners.ProcessListener;
import com.zalvirel.xmpp.client.listeners.RVSXMPPPacketListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

	public class XMPPChatClient implements ConnectionListener, IConnectionSetter,ParticipantStatusListener{
		private static final String TAG = "XMPPChatClient";
		/**
		 * Singleton returned by both getInstance overloads; it is created once and nothing in this
		 * class resets it.
		 */
		private static XMPPChatClient client;
		private XMPPConnection connection;
		private String username;
		private String password;
		public boolean isConnecting = false;
		private ISetConnectionListener listener;
		private Context context;
		private ProcessListener authListener;
		private MultiUserChat groupChat;
		/**
		 * Kept so that leaveChatRoom can remove the same message listener that joinChatRoom added.
		 */
		private RVSXMPPPacketListener groupChatListener;
		/**
		 * Stays null for a client made with the one-argument constructor; connected() checks for
		 * that.
		 */
		private PingFailedListener pingFailedListener;
		
		public XMPPChatClient(Context context) {
			this.context = context;
		}

		public XMPPChatClient(Context context, ProcessListener authListener) {
			this.context = context;
			this.authListener = authListener;
			// authListener must also implement PingFailedListener, or this cast throws
			// ClassCastException; a null authListener gives a null field.
			pingFailedListener = (PingFailedListener)authListener;
		}
		
		/**
		 * Once an instance exists, later calls of either overload return it and ignore their
		 * arguments, so the first caller's context and listener are kept.
		 */
		public static XMPPChatClient getInstance(Context context) {
			if (client == null) {
				client = new XMPPChatClient(context);
			}
			return client;
		}
		
		public static XMPPChatClient getInstance(Context context, ProcessListener authListener) {
			if (client == null) {
				client = new XMPPChatClient(context, authListener);
			}
			return client;
		}
		
		public void connect(String host, int port, String service, String username, String password) {
			
			// Stored for connected(), which hands them to the login step once the connection is
			// up.
			this.username = username;
			this.password = password;
			
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, service);
			config.setReconnectionAllowed(false);
			// With the required mode, Smack refuses a server that does not offer TLS.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			config.setDebuggerEnabled(true);
			config.setSendPresence(true);
			
			connection = new XMPPTCPConnection(config);
			// Registered before connecting so that connected() runs for this connection and starts
			// the login.
			connection.addConnectionListener(this);
			
			connect(connection);
		}
		
		private void connect(XMPPConnection connection) {
			// A new SetConnectionImpl each time; connected() passes this same object to the login
			// step, so connect and login share one callback.
			listener =  new SetConnectionImpl(this, context);
			new ConnectToXMPPAsync(this, connection, listener, context)
			.execute();
		}

		@Override
		public void setConnection(XMPPConnection connection) {
			// Replaces the current connection, null included.
			this.connection = connection;
			
			
		}
		
		public XMPPConnection getConnection() {
			return connection;
		}
		
		public void sendMessage(String to, String text) throws SmackException.NotConnectedException {
			
			Log.i("XMPP Chat Client", "Sending text " + text + " to " + to);
			final Message msg = new Message(to, Message.Type.chat);
			msg.setBody(text);
			// With no connection the message is dropped without any error; NotConnectedException
			// can come only from sendPacket.
			if(connection != null) {
				connection.sendPacket(msg);
			}
		}
		
		

		
		public void disconnect(final ProcessListener listener) {
			if(connection != null) {
				// A final copy lets the background thread work on the connection current at call
				// time; the field itself is not cleared here.
				final XMPPConnection connection = this.connection;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (connection != null) {
							try {
								
								// Removed first so that the disconnect below does not reach this
								// client's closing callbacks and their disconnected broadcast.
								connection.removeConnectionListener(XMPPChatClient.this);
								Presence presence = new Presence(Presence.Type.unavailable);
								connection.sendPacket(presence);
								connection.disconnect(presence);
								PingManager manager = PingManager.getInstanceFor(connection);
								manager.unregisterPingFailedListener(pingFailedListener);
								// The listener gets null on success or the exception on failure,
								// called on this background thread.
								listener.onLogoutProcess(null);
							} catch (SmackException.NotConnectedException e) {
								Log.e("XMPPChatClient", e.toString());
								listener.onLogoutProcess(e);
							}
						}
					}
				}).start();
			}
			
		}
		
		@Override
		public void authenticated(XMPPConnection connection) {
			this.connection = connection;
			Log.i("foo", "Authenticated");
		}
		@Override
		public void connected(XMPPConnection connection) {
			this.connection = connection;
			// Incoming one-to-one chat messages go to a new RVSXMPPPacketListener; each
			// connected() call adds one more.
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			RVSXMPPPacketListener listener = new RVSXMPPPacketListener(context);
			connection.addPacketListener(listener, filter);
			PingManager pManager = PingManager.getInstanceFor(connection);
			// A client made without a listener registers none.
			if (pingFailedListener != null) {
				pManager.registerPingFailedListener(pingFailedListener);
			}
			// Uses the credentials saved by connect() and the shared callback created there.
			new LoginToXMPPAsync(this, connection, this.listener, authListener, context)
			.execute(username,password);
		}

		@Override
		public void connectionClosed() {
			sendDisconnectedBroadcast();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			sendDisconnectedBroadcast();
		}

		@Override
		public void reconnectingIn(int seconds) {
			
		}

		@Override
		public void reconnectionFailed(Exception e) {
			sendDisconnectedBroadcast();
		}

		@Override
		public void reconnectionSuccessful() {
			// The only connected broadcast in this class; a first successful connect does not send
			// one.
			sendConnectedBroadcast();
		}
		
		private void sendConnectedBroadcast() {
			Intent notifyUser = new Intent();
			notifyUser.setAction("com.zalvirel.xmpp.chat.RECIEVED");
			notifyUser.putExtra("isChatServerConnected", true);
			context.sendBroadcast(notifyUser);
		}
		
		private void sendDisconnectedBroadcast() {
			// Uses the same action as sendConnectedBroadcast; receivers tell them apart by the
			// isChatServerConnected extra.
			Intent notifyChatRecon = new Intent();
			notifyChatRecon.setAction("com.zalvirel.xmpp.chat.RECIEVED");
			notifyChatRecon.putExtra("isChatServerConnected", false);
			context.sendBroadcast(notifyChatRecon);
		}
		
		public void joinChatRoom(String roomName,String username) {
			Log.i("XMPP Chat Client", "User " + username+" joining chat room " + roomName);
			// With no connection, groupChat keeps its previous value. If there is none, the join
			// fails at once, as a failed join does.
			if(connection != null) {
				groupChat = new MultiUserChat(connection,roomName);
			} else if(groupChat == null) {
				sendGroupchatError();
				return;
			}
	        try {
	        	DiscussionHistory history = new DiscussionHistory();
				// Asks the room for at most 20 characters of past messages on join.
				history.setMaxChars(20);
				
				// Added before joining so that occupant changes reach joined(), left(), kicked()
				// and banned() once in the room.
				groupChat.addParticipantStatusListener(this);
				// Waits for the room's answer for up to Smack's default reply timeout; each
				// failure below sends the join-failed broadcast.
				groupChat.join(username, null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
				// Room messages go to a fresh listener, stored in a field so leaveChatRoom can
				// remove it.
				groupChatListener = new RVSXMPPPacketListener(context);
				groupChat.addMessageListener(groupChatListener);
				Log.i("XMPP Chat Client", "User joined " + groupChat.isJoined());
				
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
				sendGroupchatError();
			} catch (XMPPException.XMPPErrorException e) {
				sendGroupchatError();
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				sendGroupchatError();
				e.printStackTrace();
			}
		}
		
		public void leaveChatRoom(String user) {
			Log.i("XMPP Chat Client", "User left chat room ");
			// Does nothing unless a room is joined and a connection exists.
			if(groupChat != null && groupChat.isJoined() && connection != null) {
				try {
					Presence presence = new Presence(Presence.Type.unavailable);
			    	// The unavailable presence goes to the joined room, with user as the nickname.
			    	presence.setTo(groupChat.getRoom() + "/" + user);
			    	connection.sendPacket(presence);
			    	// Both listeners are removed before leave(), so no count or message callbacks
			    	// arrive for the room being left.
			    	groupChat.removeParticipantStatusListener(this);
					groupChat.removeMessageListener(groupChatListener);
					groupChat.leave();
					
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		public void sendGroupMessage(String text) {
			Log.i("XMPP Chat Client", "User " + username+" sent a message to chat room ");
			if(groupChat != null && groupChat.isJoined()) {
				try {
					groupChat.sendMessage(text);
					// An empty room after sending is reported with the same broadcast as a send
					// error.
					int count = groupChat.getOccupantsCount();
					if(count == 0) {
						sendGroupchatError();
					}
				} catch (XMPPException e) {
					sendGroupchatError();
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					sendGroupchatError();
					e.printStackTrace();
				}
				
			}else {
				Log.i("XMPP Chat Client", "User not joined chat room ");
			}
		}
		
		public int getOccupantsCount() {
			// Stays 0 when no room is joined, so callers cannot tell an empty room from no room.
			int count = 0;
			if(groupChat != null && groupChat.isJoined()) {
				count = groupChat.getOccupantsCount();
				Log.i("XMPP Chat Client", "group occupent count is "+count);
			}else {
				Log.i("XMPP Chat Client", "User not joined chat room ");
			}
			return count;
		}
		
		public boolean isJoinedGroup(String roomName) {
			boolean isJoined = false;
			// True only when a room object exists and reports itself joined.
			if (groupChat != null) {
				if ( groupChat.isJoined()) {
					isJoined =  true;
					Log.i("XMPP Chat Client", "Joined True");
				}
			}
			return isJoined;
		}
         
        public boolean isConnecting() {
        	return isConnecting;
        }
        
		public void setConnectingStatus(boolean isConnecting) {
			this.isConnecting = isConnecting;
		}

		@Override
		public void joined(String participant) {
			Log.i("Chat Room", "Chat Room User joined");
			// The count is read when the callback runs and sent as a string, for example 3 becomes
			// "3" under the count extra.
			int count = groupChat.getOccupantsCount();
			Intent notifyUpdateUI = new Intent();
			notifyUpdateUI.setAction("com.talrora.activity.COUNTUPDATED");
			notifyUpdateUI.putExtra("isChatRoomParticipantCountChanged", true);
			notifyUpdateUI.putExtra("count", ""+count);
			context.sendBroadcast(notifyUpdateUI);
		}

		@Override
		public void left(String participant) {
			Log.i("Chat Room", "Chat Room User left");
			// Same broadcast as joined(), with the count after the departure.
			int count = groupChat.getOccupantsCount();
			Intent notifyUpdateUI = new Intent();
			notifyUpdateUI.setAction("com.talrora.activity.COUNTUPDATED");
			notifyUpdateUI.putExtra("isChatRoomParticipantCountChanged", true);
			notifyUpdateUI.putExtra("count", ""+count);
			context.sendBroadcast(notifyUpdateUI);
		}

		@Override
		public void kicked(String participant, String actor, String reason) {
			Log.i("Chat Room", "Chat Room User kicked out");
			// Same count broadcast as joined() and left().
			int count = groupChat.getOccupantsCount();
			Intent notifyUpdateUI = new Intent();
			notifyUpdateUI.setAction("com.talrora.activity.COUNTUPDATED");
			notifyUpdateUI.putExtra("isChatRoomParticipantCountChanged", true);
			notifyUpdateUI.putExtra("count", ""+count);
			context.sendBroadcast(notifyUpdateUI);
		}

		@Override
		public void voiceGranted(String participant) {
			
		}

		@Override
		public void voiceRevoked(String participant) {
			
			
		}

		@Override
		public void banned(String participant, String actor, String reason) {
			Log.i("Chat Room", "Chat Room User banned");
			// Same count broadcast as joined(), left() and kicked().
			int count = groupChat.getOccupantsCount();
			Intent notifyUpdateUI = new Intent();
			notifyUpdateUI.setAction("com.talrora.activity.COUNTUPDATED");
			notifyUpdateUI.putExtra("isChatRoomParticipantCountChanged", true);
			notifyUpdateUI.putExtra("count", ""+count);
			context.sendBroadcast(notifyUpdateUI);
		}

		@Override
		public void membershipGranted(String participant) {
			
		}

		@Override
		public void membershipRevoked(String participant) {
			
		}

		@Override
		public void moderatorGranted(String participant) {
			
		}

		@Override
		public void moderatorRevoked(String participant) {
			
		}

		@Override
		public void ownershipGranted(String participant) {
			
		}

		@Override
		public void ownershipRevoked(String participant) {
			
		}

		@Override
		public void adminGranted(String participant) {
			
		}

		@Override
		public void adminRevoked(String participant) {
			
		}

		@Override
		public void nicknameChanged(String participant, String newNickname) {
			
		}
		
		/**
		 * Uses the same action as the count broadcasts but sets isChatRoomJoinFailed and no count;
		 * it is sent for join failures, send errors and an empty room.
		 */
		private void sendGroupchatError() {
			Intent notifyUpdateUI = new Intent();
			notifyUpdateUI.setAction("com.talrora.activity.COUNTUPDATED");
			notifyUpdateUI.putExtra("isChatRoomJoinFailed", true);
			context.sendBroadcast(notifyUpdateUI);
		}
	}
