/*
 * Serves as a pass-through launch screen: onCreate sets up the push backend, device registration,
 * open tracking and analytics, and onResume then either shows a rich-push dialog for a valid URL
 * in the launching intent or opens ArtemisActivity at once. Both paths end in
 * startArtemisActivity, which also finishes this activity.
 */
package com.welrovo.artemis;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ies_net.artemis.ArtemisActivity;
import com.nifty.cloud.mb.core.NCMBRichPush;

public class AnalyticActivity extends Activity {
	/**
	 * 起動するリッチプッシュの表示用クラス
	 */
	private NCMBRichPush richPushDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NIFTY-Cloud mBaaS 初期化処理
		NcmbActivity.initialize(this);

		// デバイス登録処理
		NcmbActivity.registerDeviceID(this);

		// プッシュ通知からの起動を開封として記録する
		NcmbActivity.trackAppOpened(getIntent());

		// アクセス解析開始
		PartyTrackActivity.start(this);


	}

	@Override
	protected void onResume() {
		super.onResume();

		// FacebookActivity アプリ起動時にアクセス解析の処理を呼び出す。
		FacebookActivity.trackAppActivated(this);

		// リッチプッシュがあれば表示、無ければ Activity を起動して終了
		if (NcmbCustomPush.getRichPushUrl(getIntent()) != null) {
			// リッチプッシュの表示
			if (richPushDialog == null) {
				// The field is null here only when no dialog is showing, so a second onResume
				// while one is up does not create another; the URL was just checked, so this call
				// returns a dialog.
				richPushDialog = NcmbCustomPush.createRichPushDialog(this, getIntent());
				richPushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// リッチプッシュを、もう一度表示させないためにIntentからExtraを削除
						getIntent().removeExtra("com.nifty.RichUrl");

						// Activityを起動して終了
						startArtemisActivity();
						richPushDialog = null;
					}
				});
				richPushDialog.show();
			}
		} else {
			// Activityを起動して終了
			startArtemisActivity();
		}
	}

	/**
	 * ArtemisActivityを起動する
	 */
	private void startArtemisActivity() {
		Intent intent = new Intent(AnalyticActivity.this, ArtemisActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}
}
