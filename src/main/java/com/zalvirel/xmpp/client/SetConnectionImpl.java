/*
 * Hands any connection passed to setConnection back to its IConnectionSetter, replacing the one it
 * held, and logs when that connection is null.
 */
package com.zalvirel.xmpp.client;

import android.content.Context;
import android.util.Log;

import com.zalvirel.xmpp.client.listeners.IConnectionSetter;
import com.zalvirel.xmpp.client.listeners.ISetConnectionListener;

import org.jivesoftware.smack.XMPPConnection;

public class SetConnectionImpl implements ISetConnectionListener {

	private IConnectionSetter connSetter;
	private Context context;
	
	public SetConnectionImpl(IConnectionSetter connSetter, Context context){
		this.connSetter = connSetter;
		this.context = context;
	}
	@Override
	public void setConnection(XMPPConnection connection, Exception e) {
		// The setter is updated even when the connection is null, so a null result clears the
		// stored connection; the exception argument is not read.
		connSetter.setConnection(connection);
		if (connection != null) {
			if(connection.isConnected()) {
			}
		} else {
			Log.i("foo", "connection is null");
		}
	}
}
