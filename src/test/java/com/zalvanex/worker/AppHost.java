/*
 * Shared base for the Robolectric tests. Before each test it replaces the ServiceHub and clears
 * the app statics that a new process would start without. It also fakes the geocoder and the last
 * GPS position, and offers helpers that open screens, type, click, log in and read toasts and
 * started intents. Service replies land on the main looper, so waiting helpers run that looper in
 * a polling loop instead of blocking. The hub and any replacement server are statics because they
 * must outlive a test so the next one can stop them.
 */
package com.zalvanex.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import com.brivaria.version_update.UpdateConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.LocationTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import servicehub.ServiceHub;

/**
 * Base of the tests: the app runs in Robolectric and talks to a fresh stubs/ replacement of its service
 * on 127.0.0.1:80 (the hosts file that surefire hands the JVM points the app's server name there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Places.class)
public abstract class AppHost {
	/**
	 * At most one of these listens on port 80 at a time: answerAll stops the hub before binding
	 * failing, and startService stops both before a new hub starts.
	 */
	static ServiceHub hub;
	static HttpServer failing;

	/**
	 * A fresh service each test. The old one stops only now, so a request still under way from the
	 * last test finds a server again at once instead of retrying into this one's time.
	 */
	@Before
	public void startService() throws Exception {
		if (hub != null) hub.stop();
		if (failing != null) failing.stop(0);
		// Nulled so a later test does not stop the same server again.
		failing = null;
		hub = ServiceHub.start(80);
	}

	/** Restarts the service with its seed changed as given. */
	static void reseed(Consumer<JsonObject> change) throws IOException {
		// Starts from the bundled stubs/seed.json on every call, so changes never pile up across
		// calls.
		JsonObject seed = JsonParser.parseString(new String(AppHost.class.getClassLoader()
				.getResourceAsStream("stubs/seed.json").readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		// ServiceHub.start takes a path, so the changed seed goes through a temp file that is
		// deleted right after the start.
		Path file = Files.write(Files.createTempFile("seed", ".json"), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The running hub must stop first to free port 80.
		hub.stop();
		hub = ServiceHub.start(80, file);
		Files.delete(file);
	}

	/** In the service's place, a server that answers every request with this status and body. */
	static void answerAll(int status, String body) throws IOException {
		hub.stop();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		failing.createContext("/", ex -> {
			// A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked
			// body of unknown length.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		failing.start();
	}

	/** The app's statics start cleared in a new process; Robolectric keeps them between tests. */
	@Before
	public void freshProcess() throws Exception {
		Field task = LocationTask.class.getDeclaredField("instance");
		task.setAccessible(true);
		// The field is private, so it is cleared through reflection.
		task.set(null, null);
		ZalvanexApplication.isDaoJiShi = false;
		DeviceUtils.isActive = false;
		UpdateConfig.update = false;
		UpdateConfig.force_update = false;
		// The geocoder goes back to finding no address.
		Places.found = Collections.emptyList();
	}

	/** The device's geocoder: every place has the address the test set (none by default). */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static, so tests can set it without a handle on the shadow instance.
		 */
		static List<Address> found = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// The coordinates and max are ignored: every lookup gets the same list.
			return found;
		}
	}

	/** The device's last known position, in 北京市, with or without an address. */
	static void fixAt(double lat, double lng, String address) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setAddressLine(0, address);
		// A null address leaves the geocoder empty while the GPS position still stands, for a
		// position that has no address.
		Places.found = address == null ? Collections.emptyList() : Collections.singletonList(a);
	}

	static ZalvanexApplication app() {
		return (ZalvanexApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (replies from the service arrive on it). */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds of wall time. The 20 ms sleep between checks gives service
		// threads time to post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so work already queued runs before the condition is tested.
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
		// setup runs the activity from create through resume, and the idle then runs what those
		// steps posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Logs in through the login screen as the user does, leaving the saved profile behind. */
	static void login(String username, String password) {
		// The controller is kept so a finished screen can be taken through the rest of its
		// lifecycle.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		type(login, R.id.et_mobile, username);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Ends on either outcome: a finishing screen for success, or a toast for refusal.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		if (login.isFinishing()) {
			// the finished login screen stops, as the system does
			controller.pause().stop().destroy();
		}
		// Drops the intents login started, so tests read only their own.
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
		// performClick runs the listener synchronously; work it hands to the service is not waited
		// for here.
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
