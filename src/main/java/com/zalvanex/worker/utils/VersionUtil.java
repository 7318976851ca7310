/*
 * Keeps the latest pushed version's details in the "versionInfo" preferences and reads the
 * installed version from the package manager. saveVersionData stores the fields and raises the
 * has_new mark, the getters read them back with defaults, and cleanVersionData wipes the file,
 * mark included. The preference helpers go through ZalvanexApplication's instance, so they must
 * not run before the application's onCreate.
 */
package com.zalvanex.worker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zalvanex.worker.ZalvanexApplication;

import org.json.JSONObject;

/**
 * The newest version pushed to the app, kept in the "versionInfo" preferences and marked "new"
 * until cleaned, and the installed version's name and code.
 */
public class VersionUtil {
	private static final String FILE = "versionInfo";
	/**
	 * The same keys as UpdateInfo's fields; each is stored as a string.
	 */
	private static final String[] KEYS = { "update_url", "ver_code", "force_ver_code", "title", "message" };

	private static SharedPreferences sp() {
		// Uses the application's context, so these helpers need no Context argument.
		return ZalvanexApplication.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void saveVersionData(JSONObject data) {
		SharedPreferences.Editor editor = sp().edit();
		for (String key : KEYS) {
			// A key missing from data is stored as "", so an older value is never left behind.
			editor.putString(key, data.optString(key, ""));
		}
		// Set on every save; getHasNew returns "new" until cleanVersionData removes it, and null
		// after that.
		editor.putString("has_new", "new");
		editor.commit();
	}

	public static void cleanVersionData() {
		// Clears all keys, so afterwards the getters return their defaults: "" for text and 0 for
		// codes.
		sp().edit().clear().commit();
	}

	public static String getHasNew() {
		return sp().getString("has_new", null);
	}

	public static String getUpdateUrl() {
		return sp().getString("update_url", "");
	}

	public static int getVerCode() {
		// Defaults to "0" when never saved; a saved "" also becomes 0 through toInt.
		return toInt(sp().getString("ver_code", "0"));
	}

	public static int getForceVerCode() {
		return toInt(sp().getString("force_ver_code", "0"));
	}

	public static String getUpdateTitle() {
		return sp().getString("title", "");
	}

	public static String getUpdateMessage() {
		return sp().getString("message", "");
	}

	private static int toInt(String s) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12, while "abc" or "" gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			// An unknown package name falls back to "" here, and to 0 in getAppVersionCode,
			// instead of throwing.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
