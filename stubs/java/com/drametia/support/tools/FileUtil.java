// Stand-in for the host's file helpers.
package com.drametia.support.tools;

import java.io.File;

public class FileUtil {

	/**
	 * The CommonProgramFiles folder, from the environment variable of that name.
	 */
	public static String getCommonFilePath() {
		return System.getenv("CommonProgramFiles");
	}

	public static boolean fileExist(File file) {
		return file != null && file.exists();
	}
}
