/*
 * Static helpers for log-ready stack traces and chip amounts shortened with K or M.
 */
package com.ixvario.pokervelvet.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

	/**
	 * The stack trace of a throwable as text
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * A short chip amount: 1500 -> "1.5K", 2000000 -> "2M", 999 -> "999"
	 */
	public static String shortFormat(int amount) {
		if (Math.abs(amount) >= 1000000) {
			return shorten(amount / 1000000.0) + "M";
		}
		if (Math.abs(amount) >= 1000) {
			return shorten(amount / 1000.0) + "K";
		}
		return String.valueOf(amount);
	}

	private static String shorten(double value) {
		// Floors to one decimal instead of rounding: 1999 gives 1.999, then 19.99 floors to 19, so
		// 1.9K; -1550 floors to -1.6K.
		double rounded = Math.floor(value * 10) / 10;
		return rounded == Math.floor(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
	}
}
