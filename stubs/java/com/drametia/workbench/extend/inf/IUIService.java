// Stand-in for the host's UI service interface.
package com.drametia.workbench.extend.inf;

import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public interface IUIService {

	boolean showLogin(Shell shell, boolean isChangeAccount, boolean isAutoLogin);

	void showSoftInfoDialog(Shell shell);

	Map<String, String> getUserInfo();

	String getCurToken();

	String getCurUserID();

	String getAuthCode();

	void doRealAuth();

	/**
	 * Stands in for the host's red (HASP) network lock, a device this machine does not have.
	 */
	default void showHaspNetDogConfig(Shell shell) {
		WorkbenchDialogAssistant.openInfomation("未检测到红色网络锁。");
	}
}
