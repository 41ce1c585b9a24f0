/*
 * Robolectric tests of NcmbPushReceiver. Each test broadcasts a push intent to the application,
 * idles the main looper so the receiver runs, and reads which activity was started, if any. The
 * display-type test calls NcmbCustomPush directly.
 */
package com.welrovo.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.nifty.cloud.mb.core.NCMBDialogActivity;
import com.nifty.cloud.mb.core.NCMBDialogPushConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NcmbPushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns null when nothing was started.
	 */
	private Intent receive(Intent push) {
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void dialogPushStartsDialogActivity() {
		// The dialog activity must get the push's title and message, the wallpaper theme and
		// display type 1 from the receiver. It must also get AnalyticActivity as the class its
		// button opens, and the original extras.
		Intent started = receive(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("com.nifty.Dialog", "true").putExtra("title", "お知らせ").putExtra("message", "新しいイベント"));
		assertEquals(NCMBDialogActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertEquals("お知らせ", started.getStringExtra("SUBJECT"));
		assertEquals("新しいイベント", started.getStringExtra("MESSAGE"));
		assertEquals(android.R.style.Theme_Wallpaper_NoTitleBar, started.getIntExtra("THEME", 0));
		assertEquals(1, started.getIntExtra("DISPLAY_TYPE", 0));
		assertEquals(AnalyticActivity.class.getName(), started.getStringExtra("STARTACTIVITY"));
		assertEquals("お知らせ", started.getBundleExtra("com.nifty.OriginalData").getString("title"));
	}

	@Test
	public void pushWithoutDialogStartsNothing() {
		// Without the dialog extra, the receiver starts nothing.
		assertNull(receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "お知らせ")));
	}

	@Test
	public void displayTypeZeroShowsNothing() {
		Bundle push = new Bundle();
		push.putString("com.nifty.Dialog", "true");
		// A fresh configuration has display type 0, which must start nothing even for a dialog
		// push.
		NcmbCustomPush.dialogPushHandler(app, push, new NCMBDialogPushConfiguration());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
