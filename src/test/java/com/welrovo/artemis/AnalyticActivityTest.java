/*
 * Robolectric tests of what AnalyticActivity does on launch. Each test builds the activity with an
 * optional rich push URL extra. The tests then check the hand-over to ArtemisActivity, device
 * registration with the backend, analytics logging and the rich push dialog. The reinstall test
 * relies on the backend record surviving while the app's own installation preferences are wiped
 * between two launches.
 */
package com.welrovo.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ies_net.artemis.ArtemisActivity;
import com.nifty.cloud.mb.core.NCMBException;
import com.nifty.cloud.mb.core.NCMBInstallation;
import com.nifty.cloud.mb.core.NCMBQuery;
import com.nifty.cloud.mb.core.NCMBRichPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticActivityTest {

	/**
	 * setup() runs create, start and resume, so everything the activity does on launch has
	 * happened before the test looks; a null richUrl leaves the extra off.
	 */
	private static ActivityController<AnalyticActivity> launch(String richUrl) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (richUrl != null) {
			intent.putExtra("com.nifty.RichUrl", richUrl);
		}
		return Robolectric.buildActivity(AnalyticActivity.class, intent).setup();
	}

	/**
	 * The hand-over is an ACTION_VIEW intent to ArtemisActivity whose flags equal exactly
	 * FLAG_ACTIVITY_NO_ANIMATION, with AnalyticActivity finishing itself. getNextStartedActivity
	 * consumes the intent it returns, so a second call gives the next one or null.
	 */
	private static void assertHandedOver(AnalyticActivity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArtemisActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchWithoutRichPushHandsOverToEngine() {
		AnalyticActivity activity = launch(null).get();
		assertHandedOver(activity);
		// With no rich URL, no dialog may have been shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void richUrlThatIsNotHttpCountsAsNone() {
		// An ftp URL must be handled like no URL: the launch hands over at once.
		assertHandedOver(launch("ftp://example.com/news.html").get());
	}

	@Test
	public void launchRegistersDevice() throws NCMBException {
		launch(null);
		// The installation kept on the device must carry a token and an objectId, and the backend
		// record with that objectId must hold the same token.
		NCMBInstallation device = NCMBInstallation.getCurrentInstallation();
		assertNotNull(device.getDeviceToken());
		assertNotNull(device.getObjectId());
		NCMBQuery<NCMBInstallation> query = new NCMBQuery<NCMBInstallation>("installation");
		query.whereEqualTo("objectId", device.getObjectId());
		assertEquals(device.getDeviceToken(), query.find().get(0).getDeviceToken());
	}

	@Test
	public void reinstallUpdatesStoredInstallationAfterE409001() throws NCMBException {
		launch(null);
		String objectId = NCMBInstallation.getCurrentInstallation().getObjectId();
		// アプリのデータ消去: 端末側のインストール情報だけが失われる
		RuntimeEnvironment.getApplication().getSharedPreferences("NCMBInstallation", 0).edit().clear().commit();
		// With the preferences cleared, getCurrentInstallation has no objectId, as on a fresh
		// install.
		assertNull(NCMBInstallation.getCurrentInstallation().getObjectId());

		// The second launch gets the same token, because the token derives from the device id and
		// sender id. Saving without an objectId then collides on deviceToken with E409001, and the
		// activity is expected to end up with the old objectId.
		launch(null);
		NCMBInstallation device = NCMBInstallation.getCurrentInstallation();
		assertEquals(objectId, device.getObjectId());
		NCMBQuery<NCMBInstallation> query = new NCMBQuery<NCMBInstallation>("installation");
		query.whereEqualTo("deviceToken", device.getDeviceToken());
		List<NCMBInstallation> stored = query.find();
		// Exactly one record for the token shows that no duplicate was added.
		assertEquals(1, stored.size());
		assertEquals(objectId, stored.get(0).getObjectId());
	}

	@Test
	public void launchStartsAnalytics() {
		// A com.nifty. extra is what makes NCMBPush log an app open.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("com.nifty.PushId", "p1");
		Robolectric.buildActivity(AnalyticActivity.class, intent).setup();
		assertFalse(ShadowLog.getLogsForTag("NCMBPush").isEmpty());
		// The PartyTrack and Facebook calls must have received the keys read from the string
		// resources.
		assertTrue(ShadowLog.getLogsForTag("PartyTrack").get(0).msg.contains("appKey=00000000000000000000000000000000"));
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.contains("applicationId=000000000000000"));
	}

	@Test
	public void richPushShowsOnceAndDismissalHandsOver() {
		ActivityController<AnalyticActivity> controller = launch("https://example.com/news.html");
		AnalyticActivity activity = controller.get();
		// The rich push dialog must be showing and must hold up the hand-over until it is closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NCMBRichPush);
		assertTrue(dialog.isShowing());
		// The dialog content is a LinearLayout whose first child is the WebView and second the
		// close button.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/news.html", shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Pausing and resuming must not show the dialog again, leaving one shown dialog in total.
		controller.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		dialog.dismiss();
		// Dismissal is acted on through the main looper, so the looper is idled before checking
		// that the RichUrl extra is gone and the hand-over happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.getIntent().hasExtra("com.nifty.RichUrl"));
		assertHandedOver(activity);
	}
}
