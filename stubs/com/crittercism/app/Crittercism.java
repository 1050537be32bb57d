/*
 * Stand-in for the Crittercism crash-report SDK, whose served builds lack init: it logs the
 * call through android.util.Log and reports nothing.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {

	private Crittercism() {
	}

	public static void init(Context context, String appId) {
		Log.i("Crittercism", "init for " + context.getPackageName());
	}
}
