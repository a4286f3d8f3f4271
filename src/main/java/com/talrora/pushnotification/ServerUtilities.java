/*
 * Handles the app side of GCM registration. register saves the device's registration id, which
 * GCMIntentService later checks against each push. unregister gets the same id when GCM reports an
 * unregistration.
 */
package com.talrora.pushnotification;

import android.content.Context;

import com.talrora.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random RANDOM = new Random();

    /**
     * Stores the registration id of this device.
     */
    static boolean register (Context context, final String regId) {
        boolean registered = false;
        long backoff = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);

        // The saved token is what processRequest compares to each push's deviceToken field.
        PreferenceUtil.setDeviceTokenId(context, regId);

        return registered;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId){


        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);




    }

}
