/*
 * Local stand-in for GCMBroadcastReceiver of the push service's client library (Google Cloud
 * Messaging), which cannot be fetched here. It is not that library. Like it, it takes the
 * REGISTRATION and RECEIVE broadcasts and starts the app's GCMBaseIntentService with them.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String	TAG	= "GCMBroadcastReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive: " + intent.getAction());
		String className = getGCMIntentServiceClassName(context);
		intent.setClassName(context, className);
		context.startService(intent);
	}

	/**
	 * The service the broadcasts go to; by default the app package's GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
