// Stand-in for the host's login-auth manager: keeps the auth type, and the login style (offline
// first or not) as the param LOGIN_STYLE.
package com.drametia.workbench.extend.security.protect;

import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.inf.ILoginAuth;

public class LoginAuthManager {

	private static final String OFFLINE = "OFFLINE";

	private static final LoginAuthManager LOGIN_AUTH_MGR = new LoginAuthManager();

	private ILoginAuth.Login_Auth_Type loginAuthType;

	public static LoginAuthManager getLoginAuthMgr() {
		return LOGIN_AUTH_MGR;
	}

	public void setLoginAuthType(ILoginAuth.Login_Auth_Type loginAuthType) {
		this.loginAuthType = loginAuthType;
	}

	public static boolean isLoginOfflineFirst() {
		return OFFLINE.equals(getLOGIN_STYLE());
	}

	public static void setOfflineFirst(boolean offlineFirst) {
		WorkbenchGlobalParams.getParams().setProperty("LOGIN_STYLE", offlineFirst ? OFFLINE : "ONLINE");
	}

	public static String getLOGIN_STYLE() {
		String style = WorkbenchGlobalParams.getParams().getProperty("LOGIN_STYLE");
		return style == null ? "ONLINE" : style;
	}
}
