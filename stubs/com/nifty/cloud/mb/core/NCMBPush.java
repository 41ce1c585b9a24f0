/*
 * Stand-in for the mobile backend SDK's push analytics: an open is recorded (logged) when the
 * launch intent carries a push's com.nifty. extras.
 */
package com.nifty.cloud.mb.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NCMBPush {
	public static void trackAppOpened(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			if (key.startsWith("com.nifty.")) {
				Log.i("NCMBPush", "app opened from a push: " + key + "=" + extras.get(key));
				return;
			}
		}
	}
}
