/*
 * Static helpers. The registration id and coordinates go into the "deviceInfo" preferences, the
 * system values come from Build, and the version values come from VersionUtil. isActive is a plain
 * static flag shared between the home screen and the application.
 */
package com.zalvanex.worker.utils;

import android.content.Context;
import android.os.Build;

/**
 * Facts about this device: its push registration id and last position (in the "deviceInfo"
 * preferences), the system and the app's version.
 */
public class DeviceUtils {
	private static final String FILE = "deviceInfo";
	/**
	 * Set by the home screen once it has checked the version; the application clears it when the
	 * app goes to the background.
	 */
	public static boolean isActive = false;

	public enum LocationKeyName {
		LONGITUDE, LATITUDE
	}

	public static void setRegistrationId(Context context, String regId) {
		// commit writes to disk before returning, so a read right after sees the new id.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("registration_id", regId).commit();
	}

	/** "" when no id was registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("registration_id", "");
	}

	public static void setLocation(Context context, LocationKeyName key, String value) {
		// The key is the enum name in lower case, so LATITUDE is stored as "latitude" and
		// LONGITUDE as "longitude".
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key.name().toLowerCase(), value).commit();
	}

	public static String osName() {
		return "android";
	}

	public static String osVersion() {
		// The user-visible release string, not the SDK level.
		return Build.VERSION.RELEASE;
	}

	public static String osModel() {
		return Build.MODEL;
	}

	public static String appVersionName(Context context) {
		// Both version helpers delegate to VersionUtil, which reads the installed package info.
		return VersionUtil.getAppVersionName(context);
	}

	public static int appVersionCode(Context context) {
		return VersionUtil.getAppVersionCode(context);
	}
}
