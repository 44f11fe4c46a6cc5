// Stand-in for the host's proxy helper: applies the proxy kept in the global params to the JVM.
package com.drametia.support.http;

import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;

public class HttpProxyUtil {

	private static final String[] SCHEMES = { "http", "https" };

	public static void applyAgent() {
		WorkbenchGlobalParams params = WorkbenchGlobalParams.getParams();
		String host = params.getProperty("HTTP_AGENT_ADDRESS");
		String port = params.getProperty("HTTP_AGENT_PORT");
		boolean use = Boolean.parseBoolean(params.getProperty("USE_HTTP_AGENT")) && host != null && !host.isEmpty();
		for (String scheme : SCHEMES) {
			if (use) {
				System.setProperty(scheme + ".proxyHost", host);
				System.setProperty(scheme + ".proxyPort", port == null ? "80" : port);
			} else {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
	}
}
