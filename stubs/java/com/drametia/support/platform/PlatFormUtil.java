// Stand-in for the host's platform helpers.
package com.drametia.support.platform;

import com.drametia.workbench.extend.constants.WorkbenchSystemPathInfo;

public class PlatFormUtil {

	/**
	 * True on a 64-bit OS: os.arch ends in 64 (amd64, x86_64, aarch64).
	 */
	public static boolean isX86_64OS() {
		return System.getProperty("os.arch").endsWith("64");
	}

	public static String getWorkBenchPath() {
		return WorkbenchSystemPathInfo.getWorkBenchPath();
	}
}
