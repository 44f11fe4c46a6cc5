// Stand-in for the host's upgrade prompts for free members.
package com.drametia.workbench.commui.authority;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FreeUserUpgrade {

	public static void showLogin(Shell shell) {
		MessageDialog.openInformation(shell, "升级会员", "您当前是免费会员，升级为付费会员可使用全部功能。");
	}

	public static void showQuotaLimit(Shell shell, int usedCnt, int maxCnt) {
		MessageDialog.openInformation(shell, "升级会员",
				String.format("免费会员已使用%d次，共可使用%d次。升级为付费会员不受次数限制。", usedCnt, maxCnt));
	}
}
