/*
 * Listeners added through addListener are kept in a list, and each connectivity broadcast calls
 * one of their two methods on every one of them, in the order they were added, chosen from the
 * state of the active network.
 */
package com.talrora.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION. On each broadcast it tells every
 * listener whether a network is now connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	protected List<NetworkStateReceiverListener> listeners = new ArrayList<NetworkStateReceiverListener>();

	public interface NetworkStateReceiverListener {
		public void networkAvailable();
		public void networkUnavailable();
	}

	public void addListener(NetworkStateReceiverListener listener) {
		// Nothing checks for duplicates, so a listener added twice is called twice on each
		// broadcast.
		listeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network (null) counts as unavailable, and so does one that exists but is still
		// connecting.
		boolean connected = networkInfo != null && networkInfo.isConnected();
		for (NetworkStateReceiverListener listener : listeners) {
			if (connected) {
				listener.networkAvailable();
			} else {
				listener.networkUnavailable();
			}
		}
	}
}
