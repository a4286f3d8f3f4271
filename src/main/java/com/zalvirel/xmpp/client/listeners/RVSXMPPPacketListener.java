/*
 * Turns each incoming chat Message that has a body into a broadcast limited to this app. The
 * broadcast carries sender, recipient, text, time and message type. For groupchat the sender is
 * the resource part of the address; for other types it is the bare address. The time comes from a
 * jabber:x:delay stamp when one is present, and from the current clock otherwise. Messages with a
 * null body are dropped.
 */
package com.zalvirel.xmpp.client.listeners;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

public class RVSXMPPPacketListener implements PacketListener {
    
    private Context context = null;

    /** Constructor */
    public RVSXMPPPacketListener(Context context) {
        this.context = context;
    }

    /**
     * A message has been received.  Broadcast it to the app.
     */
    @Override
    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
        // Expects only Message packets; any other packet would fail this cast with
        // ClassCastException.
        Message msg = (Message) packet;

        if (msg.getBody() != null) {

            // A type name has no slash, so parseBareAddress returns its text unchanged, such as
            // "chat" or "groupchat".
            String type = StringUtils.parseBareAddress(String.valueOf(msg.getType()));

            String from;
            if (type.equals("groupchat")) {
                from = StringUtils.parseResource(msg.getFrom());
            } else {
                from = StringUtils.parseBareAddress(msg.getFrom());
            }

            String to = StringUtils.parseBareAddress(msg.getTo());
            DelayInformation inf = null;
            try {
                // Any failure while reading the extension is printed and then treated as no delay.
                inf = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
            }catch (Exception e){
                e.printStackTrace();
            }
            String timestamp;
            if (inf != null) {
                Date d = inf.getStamp();
                // Both branches produce epoch milliseconds written as a decimal string.
                timestamp = d.getTime()+"";
            } else {
                timestamp =  System.currentTimeMillis()+"";
            }


            Log.i("XMPP Chat Client","Text Recieved "+ msg.getBody() + " from " + from + " Type " + type);
            // The bare recipient address fills both chat_user and chat_to.
            broadcastIntent(
                    to,
                    from,
                    msg.getBody(),
                    to,
                    timestamp,
                    type
            );
        }
    }

    private void broadcastIntent(String username, String mFromMemberName, String message,
                                 String mToMemberName, String time, String type) {
        Intent intent = new Intent();
        // Connection-status broadcasts use the same action, so receivers tell the two apart by
        // isChatMessage versus isChatServerConnected.
        intent.setAction("com.zalvirel.xmpp.chat.RECIEVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isChatMessage", true);

        intent.putExtra("chat_user", username);
        intent.putExtra("chat_from", mFromMemberName);
        intent.putExtra("chat_message", message);
        intent.putExtra("chat_to", mToMemberName);
        intent.putExtra("chat_time", time);
        intent.putExtra("chat_type", type);

        context.sendBroadcast(intent);
    }
}
