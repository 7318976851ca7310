/*
 * Static readers of named private preference files; each call opens the file by name, so any of
 * the app's preferences can be read with the right file and key.
 */
package com.zalvanex.worker.utils;

import android.content.Context;

/**
 * Reads the app's private preference files by file name and key.
 */
public class SPUtils {

	/** 0 when the key was never written. */
	public static int getInt(Context context, String fileName, String key) {
		// Reading a key stored as another type throws ClassCastException instead of returning 0.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, 0);
	}

	/** null when the key was never written. */
	public static String getString(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void clearSP(Context context, String fileName) {
		// Removes every key in the file, not just one, and commit writes the change before
		// returning.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
