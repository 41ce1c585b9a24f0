package com.welrovo.artemis;

import android.app.Activity;

import com.facebook.AppEventsLogger;

/**
 * Facebook のアプリ起動の計測。AnalyticActivity の onResume から呼ばれる。
 */
public class FacebookActivity extends Activity {

	/**
	 * アプリの起動を記録する。アプリ ID はストリング値から取得する。
	 * @param activity
	 */
	protected static void trackAppActivated(final Activity activity) {
		AppEventsLogger.activateApp(activity, CommonMethod.getResourceString(activity, "facebook_app_id"));
	}
}
