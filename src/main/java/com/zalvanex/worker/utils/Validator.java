/*
 * Checks that a string is a non-negative integer written in plain digits.
 */
package com.zalvanex.worker.utils;

public class Validator {

	/** Digits only, at least one. */
	public static boolean isNumber(String s) {
		// "007" passes; "", "-1", "1.5" and " 1" fail.
		return s != null && s.matches("\\d+");
	}
}
