/*
 * Points the GCM broadcast receiver at GCMIntentService, so that class handles every received GCM
 * intent.
 */
package com.talrora.pushnotification;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }

}
