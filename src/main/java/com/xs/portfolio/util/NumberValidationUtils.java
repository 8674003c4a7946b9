package com.xs.portfolio.util;

public class NumberValidationUtils {

	/**
	 * Digits only, no sign or point: "12" and "05" yes; "-1", "1.5" no. Leading zeros pass, since
	 * the numeric field starts at "0" and the user types after it.
	 */
	public static boolean isPositiveInteger(String str) {
		return str.matches("\\d+");
	}

	/**
	 * Unsigned decimal, a trailing point allowed while typing: "3", "3.", "3.25".
	 */
	public static boolean isFloat(String str) {
		return str.matches("\\d+(\\.\\d*)?");
	}
}
