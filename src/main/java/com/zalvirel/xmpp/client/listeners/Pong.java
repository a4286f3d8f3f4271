package com.zalvirel.xmpp.client.listeners;

import org.jivesoftware.smack.packet.IQ;

/**
 * XEP-0199 ping reply: an IQ result with no child element. The sender sets its from and to, and
 * the ping's packet id so the pinger can match the reply.
 */
public class Pong extends IQ {

    public Pong() {
        setType(Type.RESULT);
    }

    @Override
    public CharSequence getChildElementXML() {
        return null;
    }
}
