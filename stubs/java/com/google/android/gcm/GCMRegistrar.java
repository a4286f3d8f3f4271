/*
 * Local stand-in for GCMRegistrar of the push service's client library (Google Cloud Messaging),
 * which cannot be fetched here. It is not that library and talks to no push server: register makes
 * a registration id on the device, keeps it, and hands it to the app the way the push service
 * does, as a REGISTRATION broadcast to the app's GCMBroadcastReceiver, which passes it on to the
 * app's GCMBaseIntentService (onRegistered). Only the members the app calls are here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String	TAG						= "GCMRegistrar";
	private static final String	PREFERENCES				= "com.google.android.gcm";
	private static final String	PROPERTY_REG_ID			= "regId";

	static final String			INTENT_REGISTRATION		= "com.google.android.c2dm.intent.REGISTRATION";
	static final String			INTENT_RECEIVE			= "com.google.android.c2dm.intent.RECEIVE";
	static final String			EXTRA_REGISTRATION_ID	= "registration_id";
	static final String			EXTRA_UNREGISTERED		= "unregistered";
	static final String			EXTRA_ERROR				= "error";

	private GCMRegistrar() {
	}

	/**
	 * Push needs API level 8 or later. This stand-in needs no other service on the device.
	 *
	 * @throws UnsupportedOperationException on an older device
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Checks that the app's manifest declares a receiver for the REGISTRATION and RECEIVE
	 * broadcasts, or neither a registration id nor a push could ever reach the app.
	 *
	 * @throws IllegalStateException when one is missing
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		for (String action : new String[] { INTENT_REGISTRATION, INTENT_RECEIVE }) {
			Intent intent = new Intent(action);
			intent.setPackage(packageName);
			if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
	}

	/**
	 * The app server's record of this id is not kept here (there is no setRegisteredOnServer), so
	 * this is always false.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	/**
	 * @return the stored registration id, or "" when the app is not registered
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a registration id on the first call (later calls reuse the stored one) and delivers it
	 * to the app as a REGISTRATION broadcast carrying "registration_id". The broadcast arrives
	 * later, like the push service's answer.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = "stub-" + UUID.randomUUID().toString();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
		}
		Log.v(TAG, "Registering app " + context.getPackageName() + " as " + regId);
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/**
	 * Forgets the registration id and tells the app with a REGISTRATION broadcast carrying
	 * "unregistered".
	 */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).apply();
		Log.v(TAG, "Unregistering app " + context.getPackageName());
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		context.sendBroadcast(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
