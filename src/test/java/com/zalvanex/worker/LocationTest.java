/*
 * Tests position handling on two paths. The home screen turns the device's last position into an
 * address, stores it, and reports it to the service only when the worker's status is 1. The
 * location service reports a position only after a large enough move. Both paths are observed
 * through the app's log lines, counted by tag and message prefix.
 */
package com.zalvanex.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalvanex.worker.services.AMapService;
import com.zalvanex.worker.utils.LocationTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/** The worker's location: shown and reported by the home screen, and by the location service. */
public class LocationTest extends AppHost {
	static int logs(String tag, String start) {
		// Counts the log lines under tag whose message starts with start; ShadowLog keeps every
		// line written during the test.
		return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
	}

	/** Location reports the app has sent, as it logs them. */
	static int sent(String tag) {
		return logs(tag, "正在发送数据");
	}

	@Test
	public void homeShowsStoresAndReportsTheFixOnlyAtWorkOrAsksToRetry() {
		login("worker1", "123456"); // at work: status 1
		fixAt(39.9153, 116.4590, "北京市朝阳区光华路5号");
		HomeWorkerActivity home = open(HomeWorkerActivity.class);
		waitFor(() -> text(home, R.id.my_location).equals("我的位置:北京市朝阳区光华路5号"));
		// The stored latitude is kept as a string.
		assertEquals("39.9153", app().getSharedPreferences("deviceInfo", 0).getString("latitude", null));
		assertEquals(1, sent("HomeWorkerActivity"));
		waitFor(() -> ShadowLog.getLogsForTag("HomeWorkerActivity").stream() // the service's answer
				.anyMatch(l -> l.msg.contains("\"address\":\"北京市朝阳区光华路5号\"")));

		// With status 0, a refresh still shows the new address but sends nothing, so the count
		// stays at 1.
		userInfo().edit().putInt("status", 0).commit();
		fixAt(39.9, 116.4, "北京市东城区");
		home.onOptionsItemSelected(OrdersTest.menu(home).findItem(R.id.action_refresh));
		waitFor(() -> text(home, R.id.my_location).equals("我的位置:北京市东城区"));
		assertEquals(1, sent("HomeWorkerActivity"));

		// Without an address the screen asks for a retry, yet the position is still stored, so
		// latitude reads 39.9.
		fixAt(39.9, 116.4, null);
		home.onOptionsItemSelected(OrdersTest.menu(home).findItem(R.id.action_refresh));
		waitFor(() -> text(home, R.id.my_location).equals("定位失败,请刷新,重新定位。"));
		assertEquals("39.9", app().getSharedPreferences("deviceInfo", 0).getString("latitude", null));
	}

	@Test
	public void locationServiceStartsAndReportsOnlyAfterAMoveOf1000m() throws Exception {
		login("worker1", "123456");
		app().startLoc();
		// An explicit start and a boot broadcast must each start AMapService.
		assertEquals(AMapService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AMapService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		fixAt(39.9000, 116.4000, "北京市东城区");
		// The service is driven by hand: each startCommand handles the position set just before
		// it.
		ServiceController<AMapService> service = Robolectric.buildService(AMapService.class).create().startCommand(0, 1);
		waitFor(() -> sent("DebugInfo") == 1); // the first fix
		Field timer = AMapService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Timer first = (Timer) timer.get(service.get());
		double[] moves = {39.9080, 39.9100, 39.9150}; // about 890 m on, 1110 m on, then 555 m from there
		for (int n = 0; n < moves.length; n++) {
			fixAt(moves[n], 116.4000, "北京市东城区");
			service.startCommand(0, n + 2);
			int fixes = n + 1;
			// Each handled position logs one distance line, so waiting for n+1 of them means this
			// position was processed.
			waitFor(() -> logs("DebugInfo", "distance:") == fixes);
			// The count goes 1, 2, 2 because distance is measured from the last position sent. 890
			// m is below 1000 m, 1110 m from 39.9000 is sent, and 39.9150 is only 555 m from that
			// new base.
			assertEquals(n == 0 ? 1 : 2, sent("DebugInfo"));
		}
		// each start replaced the timer before it: the first one is cancelled
		assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
			@Override
			public void run() {}
		}, 0));
		service.destroy();
	}
}
