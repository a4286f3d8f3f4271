package com.talrora.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

/**
 * Entry point for registering and unregistering this app with GCM.
 */
public class GCMService {


    // The BroadcastReceiver that handles push notifications
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getExtras().getString(GCMUtil.EXTRA_MESSAGE);
        }
    };


    /**
     * Registers this application with GCM servers, or stores the existing
     * registration id if the device is already registered.
     *
     * @param context - Activity context
     */
    public static void register(Context context) {

        // Pick the GCM sender id
        final String senderId;
        String version = "2.7";
        // "2.7" is greater than 2.0, so SENDER_ID_VERSION3 is picked. This matches the
        // GCMIntentService constructor.
        if (Double.parseDouble(version) <= 2.0) {
            senderId = GCMUtil.SENDER_ID_VERSION1;
        } else {
            senderId = GCMUtil.SENDER_ID_VERSION3;
        }

        final String serverUrl = GCMUtil.SERVER_URL;

        checkNotNull(serverUrl, "SERVER_URL");
        checkNotNull(senderId, "SENDER_ID");


        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(context);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(context);


        // Check if regid already presents
        String registrationId = "";
        // The stored id is reused only when GCMRegistrar marks it as registered on the server.
        // Otherwise registrationId stays empty.
        if (GCMRegistrar.isRegisteredOnServer(context)) {

            /**
             * Get Registration Id from GCM
             */
            registrationId = GCMRegistrar.getRegistrationId(context);

        }


        // A fresh id arrives later through GCMIntentService.onRegistered, which stores it.
        if (registrationId.equals("")) {

            // Not registered yet, so register with GCM.
            GCMRegistrar.register(context, senderId);
        } else {

            // Device is already registered on GCM; store the existing id.
            ServerUtilities.register(context, registrationId);
        }
    }

    /**
     * Unregisters applicatin from GCM servers
     *
     * @param context - Activity context
     */
    public static void unregister(final Context context) {


        // GCMIntentService.onUnregistered is called back once GCM finishes unregistering.
        GCMRegistrar.unregister(context);


    }

    /**
     * Check the object passed as parameter. If it is null
     * it will throw an {@link NullPointerException}.
     *
     * @param reference - Object to check for null
     * @param name      - name of the checked value
     */
    private static void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException("null");
        }
    }
}
