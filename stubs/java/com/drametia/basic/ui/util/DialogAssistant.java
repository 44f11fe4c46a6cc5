// Stand-in for the host's message helper; hands on to WorkbenchDialogAssistant.
package com.drametia.basic.ui.util;

import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;

public class DialogAssistant {

	public static void openInfomation(String message) {
		WorkbenchDialogAssistant.openInfomation(message);
	}
}
