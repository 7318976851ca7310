/*
 * Drives the update flow under Robolectric, using the AppHost helpers. push() feeds a version
 * message straight into JPushReceiver. offered() drains the app's started-activity queue to find
 * the update screen's intent, and each test opens that intent as an activity and clicks its
 * buttons. Version data travels between the receiver, home and the update screen through static
 * UpdateConfig fields, so a test can read them after the flow. signIn runs before every test, so
 * home always starts with an approved saved login.
 */
package com.zalvanex.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivaria.version_update.Activity_Verison_Update;
import com.brivaria.version_update.UpdateConfig;
import com.zalvanex.worker.receivers.JPushReceiver;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app update: the service's or a pushed version, offered when home resumes, downloaded and handed to
 * the installer. A pushed version is offered at once on the resume, before the service's answer can run
 * on the main looper, so the push tests read it without idling.
 */
public class UpdateTest extends AppHost {
	/**
	 * Update base sent in every pushed version. With version 2 the installer receives a file equal
	 * to the stubs/worker-2.apk resource. With version 3 the app reports the package as missing.
	 */
	static final String FILES = "http://wx.servicehub.example/files/worker";

	@Before
	public void signIn() throws Exception {
		login("worker1", "123456");
		// Toasts from the login are cleared so that toast checks in a test see only the update
		// flow's own toasts.
		ShadowToast.reset();
	}

	static void push(String verCode, String forceVerCode) throws Exception {
		// The version object is stored as a string inside the message's data field, so the
		// receiver gets JSON nested as text under type upd.
		JSONObject version = new JSONObject().put("update_url", FILES).put("ver_code", verCode)
				.put("force_ver_code", forceVerCode).put("title", "发现新版本").put("message", "修复了若干问题");
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE,
				new JSONObject().put("type", "upd").put("data", version.toString()).toString());
		// The receiver is called directly rather than through a broadcast, so onReceive has run on
		// the test thread before push returns.
		new JPushReceiver().onReceive(app(), intent);
	}

	/** The update screen the app started since the last call, or null. */
	static Intent offered() {
		Intent found = null;
		// The loop consumes every queued start and keeps the last update-screen intent. A second
		// call therefore returns null until something new starts.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(Activity_Verison_Update.class.getName()))
				found = i;
		return found;
	}

	@Test
	public void servicesNewerVersionIsOfferedOnceAfterLoginAndLaterClosesIt() {
		HomeWorkerActivity home = open(HomeWorkerActivity.class);
		Intent[] offer = new Intent[1];
		// The service's version check answers asynchronously, so the test polls until the offer it
		// causes has been started.
		waitFor(() -> (offer[0] = offered()) != null);
		Activity_Verison_Update update = open(Activity_Verison_Update.class, offer[0]);
		assertEquals("发现新版本", update.getTitle().toString());
		// The service's offer shows its message wrapped in a longer sentence, while the pushed
		// offers below show the text exactly as sent.
		assertEquals("新版本修复了若干问题，建议更新。", text(update, R.id.txtView));
		// button2 is the later button, and clicking it finishes the update screen.
		click(update, android.R.id.button2);
		assertTrue(update.isFinishing());

		// logged out and in again in the same run: the second home asks nothing and forces nothing
		home.finish();
		login("worker1", "123456");
		ListView list = open(HomeWorkerActivity.class).findViewById(R.id.lv_history);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// offered() already drained the first offer, so null here means the second home started no
		// update screen. force_update stays false, so no forced state is left from the first
		// round.
		assertNull(offered());
		assertFalse(UpdateConfig.force_update);
	}

	@Test
	public void pushedNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		push("2", "0");
		Robolectric.buildActivity(HomeWorkerActivity.class).create().start().resume();
		Intent offer = offered();
		assertNotNull(offer);
		Activity_Verison_Update update = open(Activity_Verison_Update.class, offer);
		assertEquals("发现新版本", update.getTitle().toString());
		assertEquals("修复了若干问题", text(update, R.id.txtView));
		// A force code of 0 keeps the later button visible. Compare the forced test, where it is
		// GONE.
		assertEquals(View.VISIBLE, update.findViewById(android.R.id.button2).getVisibility());

		click(update, android.R.id.button1);
		// Each poll consumes one start from the queue, so update-screen starts are skipped until
		// the ACTION_VIEW installer intent comes up.
		Intent[] installer = new Intent[1];
		// past the service's own offer of the same version
		waitFor(() -> (installer[0] = shadowOf(app()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(installer[0].getAction()));
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The data URI's path names the downloaded file. It must sit directly in external storage
		// and match the served stub byte for byte.
		File apk = new File(installer[0].getData().getPath());
		assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
		try (InputStream served = getClass().getClassLoader().getResourceAsStream("stubs/worker-2.apk")) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// The progress bar and the percent text both end at 100 once the installer has been
		// started.
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.down_pb)).getProgress());
		assertEquals("100%", text(update, R.id.downloading_percent));
		assertTrue(update.isFinishing());
	}

	@Test
	public void forcedUpdateOffersNoLaterAndReportsAMissingFile() throws Exception {
		push("3", "1");
		Robolectric.buildActivity(HomeWorkerActivity.class).create().start().resume();
		Activity_Verison_Update update = Robolectric.buildActivity(Activity_Verison_Update.class, offered())
				.create().get();
		// With force code 1, button2 is gone, so the worker can only update.
		assertEquals(View.GONE, update.findViewById(android.R.id.button2).getVisibility());
		// While the version is forced, the back press is swallowed and the screen stays open.
		update.onBackPressed();
		assertFalse(update.isFinishing());
		click(update, android.R.id.button1);
		// No file is served for version 3, so the only sign of failure is a toast. The screen
		// stays open and button1 is enabled again, so the worker can retry.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("安装包不存在，请稍后再试", toast());
		assertFalse(update.isFinishing());
		assertTrue(update.findViewById(android.R.id.button1).isEnabled());
	}

	@Test
	public void versionPushedWhileRunningIsOfferedWhenHomeComesBackFromTheBackground() throws Exception {
		push("1", "0");
		ActivityController<HomeWorkerActivity> home = Robolectric.buildActivity(HomeWorkerActivity.class)
				.create().start().resume();
		// the installed version (1) is not older than the pushed one; the service's version 2 comes later
		assertNull(offered());
		// This drains the service's later offer of version 2, so the queue is empty before the
		// second push.
		waitFor(() -> offered() != null);
		push("2", "0");
		// A pause followed by a resume does not offer the version just pushed.
		home.pause().resume();
		assertNull(offered());
		home.pause().stop();
		// Home offers the push only when it comes back through restart after stop.
		// UpdateConfig.message then holds the pushed text.
		home.restart().start().resume();
		assertNotNull(offered());
		assertEquals("修复了若干问题", UpdateConfig.message);
	}
}
