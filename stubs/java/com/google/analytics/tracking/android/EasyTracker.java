/*
 * Stand-in for the Google Analytics tracker (EasyTracker), which cannot be had here. It takes the
 * app's events and activity starts/stops and logs them; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activity start: " + activity.getClass().getSimpleName());
	}

	public void activityStop() {
		Log.i(TAG, "activity stop");
	}

	public void send(Map<String, String> event) {
		Log.i(TAG, "event: " + event);
	}
}
