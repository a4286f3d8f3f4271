/*
 * Callback that takes only a connection, with no error argument.
 */
package com.zalvirel.xmpp.client.listeners;

import org.jivesoftware.smack.XMPPConnection;

public interface IConnectionSetter {
    public void setConnection(XMPPConnection connection);
}
