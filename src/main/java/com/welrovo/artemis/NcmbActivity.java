/*
 * Static helpers wrap the push backend: initialize must run first, with the app and client keys
 * read from string resources. registerDeviceID then asks for a registration ID in the background
 * and saves the installation record in its callback. trackAppOpened records an intent as a push
 * open.
 */
package com.welrovo.artemis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nifty.cloud.mb.core.DoneCallback;
import com.nifty.cloud.mb.core.NCMB;
import com.nifty.cloud.mb.core.NCMBException;
import com.nifty.cloud.mb.core.NCMBInstallation;
import com.nifty.cloud.mb.core.NCMBPush;
import com.nifty.cloud.mb.core.NCMBQuery;

import java.util.List;

public class NcmbActivity extends Activity {

	/**
	 * mBaaS を使用するに当たって、クライアント別の APPKEY と CLIENTKEY でアクセスを行う必要があります。
	 * 事前に別途配布している APPKEY などをストリング値に追加してください。
	 *
	 * @param context
	 */
	protected static void initialize(final Context context) {
		// NIFTY-Cloud mBaaS 初期化処理
		NCMB.initialize(context,
				CommonMethod.getResourceString(context,"nifty_app_key"),
				CommonMethod.getResourceString(context,"nifty_client_key"));
	}			

	/**
	 * デバイス ID 取得・登録処理
	 * @param context
	 */
	protected static void registerDeviceID(final Context context) {
		// NCMBInstallationのインスタンスを取得
		final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
		// Google API のプロジェクト番号を登録して取得   ネットワーク経由なので非同期で実行。
		installation.getRegistrationIdInBackground(CommonMethod.getResourceString(context,"google_project_number"),new DoneCallback() {
			// Runs once the registration ID request ends; a non-null exception means it failed,
			// and nothing is saved.
			@Override
			public void done(NCMBException e) {
				// 登録成功したかチェック
				if (e == null) {
					//端末情報をデータストアに登録
					try {
						installation.save();
					} catch (NCMBException e1) {
						// 既に登録されていないかチェック
						if ("E409001".equals(e1.getCode())) {
							// On this save error code, the stored installation with the same
							// device token is looked up. Its object ID is copied onto the current
							// one, and the save is retried so that it updates that record.
							NCMBQuery<NCMBInstallation> query = new NCMBQuery<NCMBInstallation>("installation");
							query.whereEqualTo("deviceToken", installation.getDeviceToken());
							try {
								List<NCMBInstallation> list =  query.find();
								NCMBInstallation storedInstallation = list.get(0);
								installation.setObjectId(storedInstallation.getObjectId());
								installation.save();
							} catch (NCMBException e2) {
								e2.printStackTrace();
							}
						} else {
							e1.printStackTrace();
						}
					}
				} else {
					// 登録に失敗した場合は例外の内容を出力
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * プッシュ通知 分析を行う。
	 * @param intent
	 */
	protected static void trackAppOpened(final Intent intent) {
		// プッシュ通知からの起動を開封として記録する
		NCMBPush.trackAppOpened(intent);
	}
}
