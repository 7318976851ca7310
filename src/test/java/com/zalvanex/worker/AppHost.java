package com.zalvanex.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import servicehub.ServiceHub;

/**
 * Base of the tests: the app runs in Robolectric and talks to a fresh stubs/ replacement of its service
 * on 127.0.0.1:80 (the hosts file that surefire hands the JVM points the app's server name there).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	static ServiceHub hub;

	@Before
	public void startService() throws Exception {
		if (hub != null) hub.stop();
		hub = ServiceHub.start(80);
	}

	@After
	public void stopService() {
		if (hub != null) hub.stop();
		hub = null;
	}

	static ZalvanexApplication app() {
		return (ZalvanexApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (replies from the service arrive on it). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Logs in through the login screen as the user does, leaving the saved profile behind. */
	static void login(String username, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_mobile, username);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		shadowOf(app()).clearNextStartedActivities();
	}

	static SharedPreferences userInfo() {
		return app().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The class of the next activity the app started, or null. */
	static String nextStarted() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
