// Stand-in for the host's install paths: the workbench folder is the folder the program was
// started in.
package com.drametia.workbench.extend.constants;

public class WorkbenchSystemPathInfo {

	public static String getWorkBenchPath() {
		return System.getProperty("user.dir");
	}
}
