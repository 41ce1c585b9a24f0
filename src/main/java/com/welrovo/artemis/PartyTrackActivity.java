package com.welrovo.artemis;

import android.app.Activity;

import it.partytrack.sdk.Track;

/**
 * PartyTrack のアクセス解析。AnalyticActivity の onCreate から呼ばれる。
 */
public class PartyTrackActivity extends Activity {

	/**
	 * アクセス解析開始。アプリ ID とキーはストリング値から取得する。
	 * @param activity
	 */
	protected static void start(final Activity activity) {
		Track.start(activity.getApplicationContext(),
				Integer.parseInt(CommonMethod.getResourceString(activity, "partytrack_app_id")),
				CommonMethod.getResourceString(activity, "partytrack_app_key"));
	}
}
