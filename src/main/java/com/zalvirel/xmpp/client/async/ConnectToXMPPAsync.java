/*
 * Opens the network connection of an XMPP client on a background thread, then attaches a roster
 * listener on the UI thread. doInBackground marks the client as connecting and calls connect().
 * Each failure is reported to the listener with a null connection and tagged in errorMsg.
 * onPostExecute reads that tag: a timeout starts a fresh task on the same connection, and any
 * other result adds the roster listener. Login happens separately, in LoginToXMPPAsync.
 */
package com.zalvirel.xmpp.client.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvirel.xmpp.client.XMPPChatClient;
import com.zalvirel.xmpp.client.listeners.ISetConnectionListener;

import java.io.IOException;
import java.util.Collection;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * The Boolean result is true only when connect() returned without throwing.
 */
public class ConnectToXMPPAsync extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ConnectToXMPPAsync";
    private XMPPConnection connection = null;
    private ISetConnectionListener listener = null;
    private XMPPChatClient xmppChatClient = null;
    private Context context = null;
    /**
     * Stays empty on success; each failure sets one of four tags, and only "timeout" is ever
     * compared.
     */
    private String errorMsg = "";

    public ConnectToXMPPAsync(XMPPChatClient xmppChatClient, XMPPConnection connection, ISetConnectionListener listener, Context context){
        this.xmppChatClient = xmppChatClient;
        this.listener = listener;
        this.connection = connection;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        try {
            // This class never clears the flag; LoginToXMPPAsync's onPostExecute sets it back to
            // false.
            xmppChatClient.setConnectingStatus(true); // show progress indicator

            // Registers PLAIN at index 0 of Smack's SASL preference list before connecting, ahead
            // of any later login on this connection.
            SASLAuthentication.supportSASLMechanism("PLAIN", 0);
            connection.connect();
            Log.i(TAG, "Connected to " + connection.getHost());
            success = true;

        } catch (SmackException.NoResponseException ex){
            // NoResponseException is a SmackException subclass, so it must be caught before the
            // general SmackException handler, or the compiler rejects that catch as unreachable.
            Log.e(TAG,"Timeout to connect to " + connection.getHost());
            Log.e(TAG,ex.toString());
            // Every failure path reports a null connection with its exception, so each timed-out
            // attempt reports once before it is retried.
            listener.setConnection(null, ex);
            errorMsg = "timeout";
        } catch (XMPPException ex) {
            Log.e(TAG,"Failed to connect to " + connection.getHost());
            Log.e(TAG,ex.toString());
            listener.setConnection(null, ex);
            errorMsg = "xmpp";
        } catch (SmackException ex){
            listener.setConnection(null, ex);
            Log.e(TAG, ex.toString());
            errorMsg = "smack";
        } catch (IOException ex){
            listener.setConnection(null, ex);
            Log.e(TAG, ex.toString());
            errorMsg = "io";
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success){
        super.onPostExecute(success);

        // A new task object is needed because an AsyncTask instance can execute only once; it
        // reuses the same connection, listener and context, and each further timeout starts one
        // more attempt.
        if(!success && errorMsg.equals("timeout")){  //try again
            ConnectToXMPPAsync connectToXMPPAsync =
                    new ConnectToXMPPAsync(xmppChatClient, connection, listener, context);
            connectToXMPPAsync.execute();
            // The retry adds the roster listener when it completes.
            return;
        }

        // This runs once per connection, whatever the outcome. Presence changes are only printed.
        Roster roster = connection.getRoster();
        // getRoster is taken from the same connection object the background step used; the three
        // entry callbacks are empty, so roster additions, updates and removals are ignored.
        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> strings) {

            }

            @Override
            public void entriesUpdated(Collection<String> strings) {

            }

            @Override
            public void entriesDeleted(Collection<String> strings) {

            }

            @Override
            public void presenceChanged(Presence presence) {
                // Output goes to standard output rather than Log, and it shows the sender address
                // followed by the whole presence packet.
                System.out.println("Presence changed: " + presence.getFrom() + " " + presence);
            }
        });
    }
}
