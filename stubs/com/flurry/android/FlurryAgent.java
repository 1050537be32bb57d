/*
 * Stand-in for the Flurry analytics SDK, whose served builds lack these calls: it logs what it
 * is given through android.util.Log and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		Log.i(TAG, "page view");
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventName + " " + parameters);
	}
}
