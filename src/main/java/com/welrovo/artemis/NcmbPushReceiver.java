/*
 * Receives push broadcasts; when extras exist and NcmbCustomPush reports a dialog push, it passes
 * them with a display-type-1 configuration to NcmbCustomPush.dialogPushHandler, and ignores other
 * pushes.
 */
package com.welrovo.artemis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nifty.cloud.mb.core.NCMBDialogPushConfiguration;

/**
 * プッシュ通知の受信。ダイアログプッシュであれば NcmbCustomPush に渡す。
 */
public class NcmbPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A push with no extras gives a null bundle and is dropped before any check.
		if (bundle != null && NcmbCustomPush.isDialogPush(bundle)) {
			NCMBDialogPushConfiguration dialogPushConfig = new NCMBDialogPushConfiguration();
			// 表示タイプ 1: ダイアログを表示する (0 は表示しない)
			dialogPushConfig.setDisplayType(1);
			NcmbCustomPush.dialogPushHandler(context, bundle, dialogPushConfig);
		}
	}
}
