/*
 * Accepts a packet only when it is a Ping, the type PingProvider returns for any parsed IQ.
 */
package com.zalvirel.xmpp.client.listeners;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class PingPacketFilter implements PacketFilter {

  @Override
  public boolean accept(Packet objPacket) {
      return (objPacket instanceof Ping);
    }
}
