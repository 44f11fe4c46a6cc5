// Stand-in for the host's global params, kept in a properties file so that they last across
// starts: workbench.properties in the workbench folder, or the file named by the system property
// workbench.params.
package com.drametia.workbench.extend.constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WorkbenchGlobalParams {

	private static WorkbenchGlobalParams params;

	private final File file;
	private final Properties properties = new Properties();

	private WorkbenchGlobalParams(File file) {
		this.file = file;
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized WorkbenchGlobalParams getParams() {
		if (params == null) {
			String path = System.getProperty("workbench.params");
			params = new WorkbenchGlobalParams(path != null ? new File(path)
					: new File(WorkbenchSystemPathInfo.getWorkBenchPath(), "workbench.properties"));
		}
		return params;
	}

	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		properties.setProperty(key, value);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			properties.store(writer, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean getBoolParam(String key, boolean defValue) {
		String value = getProperty(key);
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public void setBoolParam(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}

	public String getRealNamePath(String uid, String token) {
		return getPagePath("realname", uid, token);
	}

	public String getJIAYUANPersonalPath(String uid, String token) {
		return getPagePath("personal", uid, token);
	}

	public String getUpgradeMemberPath(String uid, String token) {
		return getPagePath("upgrade", uid, token);
	}

	/**
	 * The member site's base address (param MEMBER_SITE_URL) plus the page, with uid and token
	 * as query parameters.
	 */
	private String getPagePath(String page, String uid, String token) {
		String base = getProperty("MEMBER_SITE_URL");
		if (base == null) {
			base = "http://localhost:18090/home";
		}
		return base + "/" + page + "?uid=" + URLEncoder.encode(String.valueOf(uid), StandardCharsets.UTF_8)
				+ "&token=" + URLEncoder.encode(String.valueOf(token), StandardCharsets.UTF_8);
	}

	public static boolean isErpEnable() {
		return getParams().getBoolParam("ERP_ENABLE", false);
	}
}
