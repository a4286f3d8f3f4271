package com.talrora.util;

import android.util.Log;

/**
 * App logging through android.util.Log. The one-argument forms log under the app tag. A null
 * message is logged as "null" instead of making Log throw.
 */
public class ILog {
	private static final String	TAG	= "Talrora";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
