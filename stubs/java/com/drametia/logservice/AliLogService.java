// Stand-in for the maker's remote log service: each entry is one line on standard error while
// the log is enabled.
package com.drametia.logservice;

public class AliLogService {

	private static final AliLogService INSTANCE = new AliLogService();

	private static boolean enable = true;

	public static AliLogService getLogInstance() {
		return INSTANCE;
	}

	public static void setEnable(boolean enable) {
		AliLogService.enable = enable;
	}

	public void addLoginLog(String info) {
		log("login " + info);
	}

	public void addLogOutLog() {
		log("logout");
	}

	public void addKickedLog() {
		log("kicked");
	}

	public void setCurUser(String serial, String status, String ip, String user) {
		log("user " + serial + " " + status + " " + ip + " " + user);
	}

	private void log(String entry) {
		if (enable) {
			System.err.println("AliLogService: " + entry);
		}
	}
}
