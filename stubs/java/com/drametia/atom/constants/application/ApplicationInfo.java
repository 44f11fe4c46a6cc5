// Stand-in for the host's application information: its name, and its version read from the
// version file (version.properties) in the workbench folder.
package com.drametia.atom.constants.application;

import com.drametia.basic.config.property.PropertyUtil;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.constants.WorkbenchSystemPathInfo;

import java.io.File;

public class ApplicationInfo {

	public static String ApplicationName = "云帆计价软件";

	/**
	 * null when the folder has no version file.
	 */
	public static VersionInfo fetchAppVersoin(String folder) {
		String path = new File(folder, "version.properties").getPath();
		String version = PropertyUtil.getPropertyValue(path, "version");
		if (version == null) {
			return null;
		}
		return new VersionInfo(version, PropertyUtil.getPropertyValue(path, "guid"));
	}

	public static String getLoginVerInfo() {
		VersionInfo info = fetchAppVersoin(WorkbenchSystemPathInfo.getWorkBenchPath());
		return info == null ? "" : info.getVersion();
	}

	/**
	 * The main application's shared-memory port, param APP_PORT.
	 */
	public static int getPort() {
		String port = WorkbenchGlobalParams.getParams().getProperty("APP_PORT");
		return port == null ? 0 : Integer.parseInt(port);
	}
}
