package com.zalvirel.xmpp.client.listeners;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

/**
 * Replies to each non-null packet it is given with a Pong.
 */
public class PingPacketListener implements PacketListener {

    private XMPPConnection connection = null;

    public PingPacketListener(XMPPConnection connection){
        this.connection = connection;
    }


    /* (non-Javadoc)
     * @see org.jivesoftware.smack.PacketListener#processPacket(org.jivesoftware.smack.packet.Packet)
     */
    @Override
    public void processPacket(Packet objPacket) throws SmackException.NotConnectedException {
        if(objPacket!=null)
        {
           Pong objPong =new Pong();

           // From and to are swapped, so the Pong leaves from the address that was pinged and goes
           // back to the pinger, with the ping's packet id so the pinger can match it.
           String fromJabberId = objPacket.getFrom();
           String toJabberId = objPacket.getTo();

           // answer to the sender of the ping
           objPong.setFrom(toJabberId);
           objPong.setTo(fromJabberId);
           objPong.setPacketID(objPacket.getPacketID());

           Log.i("Sending Pong", "Sending Pong" +objPong.toString());
           // A NotConnectedException thrown here propagates to the caller.
           this.connection.sendPacket(objPong);
           return;
        }
    }
}
