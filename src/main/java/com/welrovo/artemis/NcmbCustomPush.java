package com.welrovo.artemis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nifty.cloud.mb.core.NCMBDialogActivity;
import com.nifty.cloud.mb.core.NCMBDialogPushConfiguration;
import com.nifty.cloud.mb.core.NCMBRichPush;

/**
 * プッシュ通知を受信した際に行う処理を規定する。
 */
public class NcmbCustomPush {
	/**
	 * ダイアログ表示時のフラグの設定値
	 * 		public class NCMBDialogActivity
	 */
	static final String INTENT_EXTRA_DISPLAYTYPE = "DISPLAY_TYPE";
	/**
	 * ダイアログをタップした際の起動させる Activity の Class 名の指定
	 * 		public class NCMBDialogActivity
	 */
	static final String INTENT_EXTRA_LAUNCH_CLASS = "STARTACTIVITY";
	/**
	 * ダイアログとして表示する内容の設定値
	 * 		public class NCMBDialogActivity
	 */
	static final String INTENT_EXTRA_MESSAGE = "MESSAGE";
	/**
	 * ダイアログとして表示する件名の設定値
	 * 		public class NCMBDialogActivity
	 */
	static final String INTENT_EXTRA_SUBJECT = "SUBJECT";
	/**
	 * ダイアログのスタイル(テーマ)の設定値
	 * 		public class NCMBDialogActivity
	 */
	static final String INTENT_EXTRA_THEME = "THEME";
	/**
	 * リッチプッシュの URL チェック用定数
	 */
	static final String MATCH_URL_REGEX = "^(https?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
	/**
	 * リソースから定数値を取得する際のキー名の設定値
	 * 		ダイアログのタップ時に起動する Activity　のキー名
	 */
	static final String OPEN_PUSH_START_ACTIVITY_KEY = "openPushStartActivity";

	/**
	 * ダイアログ表示の有無の判定
	 * @param	: Bundle
	 * @return	: boolean
	 */
	public static boolean isDialogPush(Bundle bundle) {
		// Only the presence of the key matters here, not its value.
		return bundle.containsKey("com.nifty.Dialog");
	}

	/**
	 * ダイアログ表示のプッシュ受信処理
	 * @param	: Context
	 * @param	: Bundle
	 * @param	: NCMBDialogPushConfiguration
	*/	
	public static void dialogPushHandler(Context context, Bundle bundle,
			NCMBDialogPushConfiguration dialogPushConfig){
		// Dialogを表示する設定の確認(表示タイプ 0 は表示しない)
		if (bundle.containsKey("com.nifty.Dialog") &&
				dialogPushConfig.getDisplayType() != 0) {

			// ダイアログを表示するActivityの起動					
			String activityName = "";
			// If the package lookup fails, activityName stays an empty string and is still passed
			// on as the launch class.
			try {
				// AndroidManifest.xml から ダイアログタップ時の起動 Activity 名を取得。
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(),PackageManager.GET_META_DATA);
				// The activity name comes from the openPushStartActivity meta-data entry of the
				// application in the manifest.
				activityName = appInfo.metaData.getString(OPEN_PUSH_START_ACTIVITY_KEY);
			} catch(PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// ダイアログ表示時の Intent の設定
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			// The application context is used, so the intent needs FLAG_ACTIVITY_NEW_TASK (set
			// below). Android requires it when an activity is started from outside an activity.
			intent.setClass(context.getApplicationContext(), NCMBDialogActivity.class);
			// ダイアログタップ時のキーとして com.nifty.OriginalData を使用する。
			intent.putExtra("com.nifty.OriginalData",bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(INTENT_EXTRA_THEME, android.R.style.Theme_Wallpaper_NoTitleBar);
			// 起動 Activity 名の指定
			intent.putExtra(INTENT_EXTRA_LAUNCH_CLASS,activityName);
			// ダイアログのタイトルにプッシュ通知の件名を表示
			intent.putExtra(INTENT_EXTRA_SUBJECT,bundle.getString("title"));
			// ダイアログ内にメッセージの内容を表示
			intent.putExtra(INTENT_EXTRA_MESSAGE,bundle.getString("message"));
			// ダイアログの表示タイプを指定
			intent.putExtra(INTENT_EXTRA_DISPLAYTYPE, dialogPushConfig.getDisplayType());

			// ダイアログの生成・表示
			context.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * リッチプッシュの URL を取得・存在チェックをする
	 * @param	: Intent
	 * @return	: String リッチプッシュの URL or null
	 */
	public static String getRichPushUrl(Intent intent) {
		if (intent == null)
			return null;
		String url = intent.getStringExtra("com.nifty.RichUrl");
		if (url == null)
			return null;
		// String.matches must match the whole string. A URL that is not http or https, or has a
		// space or another character outside the class, returns null. Callers then treat it as no
		// rich push.
		if (!url.matches(MATCH_URL_REGEX))
			return null;
		return url;
	}

	/**
	 * リッチプッシュの Dialog を作成する
	 * @param  : Context
	 * @param  : Intent
	 * @return : NCMBRichPush または null
	 */
	public static NCMBRichPush createRichPushDialog(Context context, Intent intent) {
		// The URL is checked again, so this returns null for exactly the intents getRichPushUrl
		// rejects.
		String url = getRichPushUrl(intent);
		if (url == null)
			return null;
		return new NCMBRichPush(context, url);
	}


}
