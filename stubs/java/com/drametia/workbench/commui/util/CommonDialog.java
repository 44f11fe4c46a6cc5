// Stand-in for the host's base dialog.
package com.drametia.workbench.commui.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class CommonDialog extends Dialog {

	protected boolean overrideSize = true;

	public CommonDialog(Shell parentShell) {
		super(parentShell);
	}

	public void openInformation(String message) {
		MessageDialog.openInformation(getShell(), "提示", message);
	}

	public boolean openQuestion(String message) {
		return MessageDialog.openQuestion(getShell(), "提示", message);
	}
}
