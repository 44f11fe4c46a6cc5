// Stand-in for the host's string helpers: null-safe checks, joining and equality.
package com.drametia.support.tools;

import java.util.List;
import java.util.Objects;

public class StringUtil {

	public static boolean isStringEmptyOrNull(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isEmpty(String str) {
		return isStringEmptyOrNull(str);
	}

	public static String join(List<String> list, String separator) {
		return String.join(separator, list);
	}

	public static boolean sameStr(String str1, String str2) {
		return Objects.equals(str1, str2);
	}
}
