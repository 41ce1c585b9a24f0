/*
 * A manual driver that prints, to standard out, what the app does under Robolectric. It chooses
 * between three scenarios from system properties: a launch with an optional rich URL, a dialog
 * push broadcast, or a download through DownLoad's entry points into a real folder. Each scenario
 * ends by printing the outcome: started intents, backend installations, or the download status and
 * written file.
 */
package com.welrovo.artemis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nifty.cloud.mb.core.NCMBInstallation;
import com.nifty.cloud.mb.core.NCMBQuery;

import jp.co.lanroria.norn9smp.DownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The app's start under Robolectric, left out of the test run; run alone:
 * mvn -q test -Dtest=Launch [-DrichUrl=URL | -DpushTitle=T -DpushMessage=M | -DdownloadUrl=URL -DdownloadFile=F -DdownloadDir=D]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// Routes Robolectric's log output to standard out, so the app's own log lines appear with
		// the printed results.
		ShadowLog.stream = System.out;
		// downloadUrl takes precedence over pushTitle, which takes precedence over the plain
		// start; pushMessage is read only together with pushTitle.
		if (System.getProperty("downloadUrl") != null) {
			download(System.getProperty("downloadUrl"), System.getProperty("downloadFile"), System.getProperty("downloadDir"));
		} else if (System.getProperty("pushTitle") != null) {
			Application app = RuntimeEnvironment.getApplication();
			// The broadcast carries the com.nifty.Dialog extra that NcmbPushReceiverTest uses for
			// a dialog push.
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("com.nifty.Dialog", "true")
					.putExtra("title", System.getProperty("pushTitle")).putExtra("message", System.getProperty("pushMessage")));
			// Idling the main looper delivers the broadcast and runs what it posts before the
			// started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			print("the app started", shadowOf(app).getNextStartedActivity());
		} else {
			start(System.getProperty("richUrl"));
		}
	}

	private static void start(String richUrl) throws Exception {
		// The LAUNCHER category makes the intent match a start from the home screen.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (richUrl != null) {
			intent.putExtra("com.nifty.RichUrl", richUrl);
		}
		AnalyticActivity activity = Robolectric.buildActivity(AnalyticActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog exists only when the launch opened one. The next started activity is printed
		// before closing, to show whether anything was started while the dialog was open.
		if (dialog != null) {
			ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("dialog shown: " + dialog.getClass().getName() + " with "
					+ shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
			print("before it is closed, handed over to", shadowOf(activity).getNextStartedActivity());
			// Child 1 is the close button; clicking it dismisses the dialog, and idling lets the
			// activity react.
			layout.getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("dialog closed");
		}
		print("handed over to", shadowOf(activity).getNextStartedActivity());
		System.out.println("AnalyticActivity finishing: " + activity.isFinishing());
		// Lists every installation record the backend holds after the start.
		for (NCMBInstallation installation : new NCMBQuery<NCMBInstallation>("installation").find()) {
			System.out.println("backend installation: objectId=" + installation.getObjectId()
					+ " deviceToken=" + installation.getDeviceToken());
		}
	}

	/**
	 * Prints "nothing" for a null intent. Otherwise it prints the class, the action and the flags
	 * in hex, such as 0x10000 for FLAG_ACTIVITY_NO_ANIMATION, followed by each extra.
	 */
	private static void print(String what, Intent intent) {
		if (intent == null) {
			System.out.println(what + ": nothing");
			return;
		}
		System.out.println(what + ": " + intent.getComponent().getClassName() + " action=" + intent.getAction()
				+ " flags=0x" + Integer.toHexString(intent.getFlags()));
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				System.out.println("  " + key + "=" + extras.get(key));
			}
		}
	}

	/** The engine's part: the calls its native code makes, then polling until the status is final. */
	private static void download(String url, String file, String dir) throws InterruptedException {
		// The phone's part: storage mounted, and the folder's free space in 4096-byte blocks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The block count is capped at Integer.MAX_VALUE so the int cast cannot wrap; for example,
		// 10 GiB usable gives 2621440 blocks.
		int blocks = (int) Math.min(Integer.MAX_VALUE, new File(dir).getUsableSpace() / 4096);
		ShadowStatFs.registerStats(new File(dir), blocks, blocks, blocks);
		// The calls run in the same order as DownLoadTest.start: init, folder, URL, then start
		// with the file name.
		DownLoad.InitDownLoad(null, "");
		DownLoad.SetDownLoadPath(null, dir);
		DownLoad.SetDownLoadURL(null, url);
		DownLoad.StartDownLoad(null, file);
		String status;
		// Polls every 50 ms while "01" contains the status, so 0 and 1 count as unfinished; status
		// keeps the final value read.
		while ("01".contains(status = DownLoad.GetDownLoadStatus(null, ""))) {
			Thread.sleep(50);
		}
		// The file is saved under its name without the query, so "a.zip?v=2" is written as a.zip.
		File written = new File(dir, file.split("\\?")[0]);
		System.out.println("status=" + status + " error=" + DownLoad.GetDownLoadError(null, "") + " " + written.getName()
				+ ": " + (written.exists() ? written.length() + " bytes" : "not written"));
	}
}
