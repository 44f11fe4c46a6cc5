// Stand-in for the host's number helpers: whether a text parses as a number.
package com.drametia.support.tools;

public class NumberUtil {

	public static boolean isInt(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDouble(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}
}
