/*
 * Shows a confirmation after an automatic login, naming the account's verified real name in one
 * label and a red warning in another. It offers two choices: OK to keep logging in as that person,
 * or Cancel to switch accounts. open() returns the pressed button id, so a caller can compare it
 * with the window return codes.
 */
package com.drametia.home.ui;

import com.drametia.basic.ui.util.CommonMessageDialog;
import com.drametia.basic.ui.widget.util.WidgetFactory;
import com.drametia.workbench.commui.util.ColorUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AutoConfirmDialog extends CommonMessageDialog {

	private String realName;
	
	public AutoConfirmDialog(Shell parent, String message,String realName) {
		super(parent, "账号登录安全提示", 5, message);
		// Masks SWT.CLOSE out of the inherited style so the shell has no close box and the user
		// has to pick one of the two buttons.
		this.setShellStyle(this.getShellStyle()& (~SWT.CLOSE));
		this.realName = realName;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		createMessageLabel(composite);
		return composite;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Label messageLabel = WidgetFactory.createLabel(parent, 
				String.format("      您本次登录账号已实名【%s】。",realName), SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(messageLabel);
		
		Label comfirmLabel = WidgetFactory.createLabel(parent, 
				"      请确认该账号是您本人使用，非本人使用请切换账号登录。", SWT.NONE);
		comfirmLabel.setForeground(ColorUtils.COLOR_RED);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(comfirmLabel);
		return messageLabel;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID, "本人登录", true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"更换账号登录", false);
	}
}
