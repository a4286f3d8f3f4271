/*
 * Receives either a logged-in connection with null, or null with the failure.
 */
package com.zalvirel.xmpp.client.listeners;

import org.jivesoftware.smack.XMPPConnection;

public interface ISetConnectionListener {
    public void setConnection(XMPPConnection connection, Exception smackEx);
}
