/*
 * Keeps itself in a static instance for code that has no Context, and counts started activities to
 * tell when the app leaves the foreground. getInstance returns null until onCreate has run. The
 * lifecycle callbacks registered there drive started, and only onActivityStarted and
 * onActivityStopped act on them.
 */
package com.zalvanex.worker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvanex.worker.services.AMapService;
import com.zalvanex.worker.utils.DeviceUtils;

/**
 * The application. It starts and stops the location service and clears DeviceUtils.isActive once
 * no activity is started any more, so the home screen checks the version again on its next resume.
 */
public class ZalvanexApplication extends Application implements Application.ActivityLifecycleCallbacks {
	/**
	 * Null until onCreate runs; VersionUtil reaches its preferences through it.
	 */
	private static ZalvanexApplication instance;
	/**
	 * Set while OrderNewActivity counts down on an order; incoming orders are then not shown.
	 */
	public static boolean isDaoJiShi = false;
	/**
	 * Activities started minus activities stopped; zero means none is visible.
	 */
	private int started;

	public static ZalvanexApplication getInstance() {
		return instance;
	}

	public Context getContext() {
		return getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	public void startLoc() {
		startService(new Intent(this, AMapService.class));
	}

	public void stopLoc() {
		stopService(new Intent(this, AMapService.class));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Clamped at zero so an unmatched stop cannot push it negative. With two activities
		// started, the first stop leaves 1 and keeps the flag; the second reaches 0 and clears it.
		if (--started <= 0) {
			started = 0;
			DeviceUtils.isActive = false;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
