/*
 * Stand-in for PartyTrack's SDK (an ad and analytics service): it logs what it was handed.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
	public static void start(Context context, int appId, String appKey) {
		Log.i("PartyTrack", "start appId=" + appId + " appKey=" + appKey + " package=" + context.getPackageName());
	}
}
