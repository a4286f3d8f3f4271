package com.zalvirel.xmpp.client.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvirel.xmpp.client.XMPPChatClient;
import com.zalvirel.xmpp.client.XMPPUserPresence;
import com.zalvirel.xmpp.client.listeners.ISetConnectionListener;
import com.zalvirel.xmpp.client.listeners.ProcessListener;

import java.io.IOException;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Logs in on a background thread. loginParams[0] is the username and [1] the password; fewer than
 * two params throws ArrayIndexOutOfBoundsException.
 */
public class LoginToXMPPAsync extends AsyncTask<String, Void, Boolean>{

    private static final String TAG = "LoginToXMPPAsync";

    private XMPPConnection connection = null;
    private ISetConnectionListener listener = null;
    private Context context = null;
    private XMPPChatClient xmppChatClient = null;
    private ProcessListener authListener = null;
    private Exception ex = null;

    public LoginToXMPPAsync(XMPPChatClient xmppChatClient, XMPPConnection connection,
                            ISetConnectionListener listener, ProcessListener authListener, Context context) {
        this.connection = connection;
        this.listener = listener;
        this.authListener = authListener;
        this.context = context;
        this.xmppChatClient = xmppChatClient;
    }

    @Override
    protected Boolean doInBackground(String... loginParams) {

        boolean success = false;
        String username = loginParams[0];
        String password = loginParams[1];

        try {
            // If already authenticated, nothing runs and the result stays false.
            if(!connection.isAuthenticated()) {
                // The third argument, the resource, is the connection ID.
                connection.login(username, password, connection.getConnectionID());
                Log.i(TAG, "Logged in as " + connection.getUser());
                success = true;

                // After login the order is: online presence, keep-alive pings, then the listener
                // receives the live connection. The connected broadcast follows in onPostExecute.
                XMPPUserPresence xmppUserPresence = XMPPUserPresence.getInstance(connection);
                xmppUserPresence.setUserPresenceOnline();

                // Interval in seconds: 120 s is 2 minutes.
                PingManager.getInstanceFor(connection).setPingInterval(120);  //Pinging server every 2 minutes

                listener.setConnection(connection, null);
            }
        } catch (XMPPException ex) {
            this.ex = ex;
            Log.e(TAG, "Failed to log in as " + username);
            Log.e(TAG, ex.toString());
            listener.setConnection(null, ex);
        } catch (SaslException ex){
            this.ex = ex;
            Log.e(TAG, ex.toString());
            listener.setConnection(null, ex);
        }catch (SmackException ex){
            this.ex = ex;
            Log.e(TAG, ex.toString()); //possible is an exception telling that the user is already logged in, this is a safety check, normally on first login this is possible.
            Log.e("isAuthenticated", "" + connection.isAuthenticated());
            // A login timeout, or a presence the connection could not send: the setup failed.
            success = false;
        } catch (IOException ex){
            this.ex = ex;
            Log.e(TAG, ex.toString());
            listener.setConnection(null, ex);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if(success){
            sendConnectedBroadcast();
        } else if(ex instanceof SmackException.AlreadyLoggedInException){
            sendConnectedBroadcast();
        } else if(ex instanceof SmackException && connection.isConnected()){
            // The app is told, as when a connection closes, that chat is not connected. A closed
            // connection has told it already.
            Intent intent = new Intent();
            intent.setAction("com.zalvirel.xmpp.chat.RECIEVED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("isChatServerConnected", false);
            context.sendBroadcast(intent);
        }

        // Clears the progress indicator that ConnectToXMPPAsync turned on, whether or not login
        // succeeded.
        xmppChatClient.setConnectingStatus(false);
    }


    /**
     * setPackage limits delivery to this app's receivers. The action string must match theirs
     * exactly, spelling included.
     */
    private void sendConnectedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.zalvirel.xmpp.chat.RECIEVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isChatServerConnected", true);
        context.sendBroadcast(intent);
    }
}
