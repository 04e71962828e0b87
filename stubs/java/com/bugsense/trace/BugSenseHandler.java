// Plain stand-in for BugSenseHandler, the crash-report service's client: it sends nothing and only logs
// the session calls.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	/**
	 * The apiKey is ignored; the real client uses it to identify the app to the service.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "initAndStartSession " + context.getClass().getSimpleName());
	}

	public static void startSession(Context context) {
		Log.i(TAG, "startSession " + context.getClass().getSimpleName());
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "closeSession " + context.getClass().getSimpleName());
	}
}
