/*
 * Stores the worker's flags as strings in "sysInfo" through the private put and get. The singleton
 * holds no state of its own, so every read goes to the preferences and sees the last committed
 * value.
 */
package com.zalvanex.worker.utils;

import android.content.Context;

/**
 * The worker's account flags from login, kept in the "sysInfo" preferences. A flag never written
 * reads "0".
 */
public class SysInfo {
	private static final String FILE = "sysInfo";
	/**
	 * Created on the first getInfo; sharing it costs nothing, since all data lives in preferences.
	 */
	private static SysInfo info;

	public static SysInfo getInfo() {
		if (info == null) {
			info = new SysInfo();
		}
		return info;
	}

	private void put(Context context, String key, String value) {
		// commit finishes the write before returning.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private String get(Context context, String key) {
		// Returns "0" for any key never written, so an unset flag reads the same as one stored as
		// "0".
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "0");
	}

	public void setIsbusiness(Context context, String value) {
		// Values are stored exactly as given; nothing checks or converts them.
		put(context, "is_business", value);
	}

	public String getIsbusiness(Context context) {
		return get(context, "is_business");
	}

	public void setfather_worker_id(Context context, String value) {
		put(context, "father_worker_id", value);
	}

	public String getFather_worker_id(Context context) {
		return get(context, "father_worker_id");
	}

	public void setWorker_can_auction(Context context, String value) {
		put(context, "worker_can_auction", value);
	}

	public String getWorker_can_auction(Context context) {
		return get(context, "worker_can_auction");
	}

	public void setCityID(Context context, String value) {
		// city_id goes into the same file as the flags, under its own key.
		put(context, "city_id", value);
	}
}
