// Stand-in for the host's log: each entry is one line on standard error.
package com.drametia.support.log;

public class HyLogUtil {

	public static void logError(String msg) {
		System.err.println(msg);
	}

	public static void logError(Class<?> cls, String msg) {
		System.err.println(cls.getName() + ": " + msg);
	}
}
