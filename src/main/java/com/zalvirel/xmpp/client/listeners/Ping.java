package com.zalvirel.xmpp.client.listeners;

import org.jivesoftware.smack.packet.IQ;

/**
 * XEP-0199 ping request: an IQ get holding an empty ping element of namespace urn:xmpp:ping.
 */
public class Ping extends IQ {

    public Ping() {
        setType(Type.GET);
    }

    @Override
    public CharSequence getChildElementXML() {
        return "<ping xmlns='urn:xmpp:ping'/>";
    }
}
