package com.talrora.activity;

import android.app.Application;

/**
 * Application class. Holds whether one of the app's screens is in the foreground, which the lock
 * screen logic reads.
 */
public class TalroraApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	/**
	 * BaseActivity sets this in onResume and clears it in onPause.
	 */
	public static void setActivityStatus(boolean visible) {
		activityVisible = visible;
	}
}
