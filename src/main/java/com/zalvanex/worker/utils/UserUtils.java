/*
 * Format checks for a mobile number and a password; null fails both.
 */
package com.zalvanex.worker.utils;

public class UserUtils {

	/** An 11-digit mobile number starting with 1. */
	public static boolean checkMobile(String mobile) {
		// matches covers the whole string: "1" followed by ten digits passes, while a twelfth
		// digit or a leading "+" fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 6 or more characters. */
	public static boolean checkPassword(String password) {
		// Only the length counts: "abcdef" passes and "abcde" fails.
		return password != null && password.length() > 5;
	}
}
