/*
 * Stand-in for Facebook's app events (an ad and analytics service): it logs what it was handed.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp applicationId=" + applicationId + " package=" + context.getPackageName());
	}
}
