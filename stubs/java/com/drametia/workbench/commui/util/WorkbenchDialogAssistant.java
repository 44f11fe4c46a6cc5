// Stand-in for the host's message helpers: message dialogs on the active shell.
package com.drametia.workbench.commui.util;

import org.eclipse.jface.dialogs.MessageDialog;

public class WorkbenchDialogAssistant {

	public static void openInfomation(String message) {
		MessageDialog.openInformation(ShellUtils.getActiveShell(), "提示", message);
	}

	/**
	 * 0 for yes.
	 */
	public static int openQuestion(String message) {
		return MessageDialog.openQuestion(ShellUtils.getActiveShell(), "提示", message) ? 0 : 1;
	}
}
