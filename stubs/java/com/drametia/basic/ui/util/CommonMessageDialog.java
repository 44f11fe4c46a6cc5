// Stand-in for the host's base message dialog.
package com.drametia.basic.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CommonMessageDialog extends MessageDialog {

	public CommonMessageDialog(Shell parentShell, String title, int imageType, String message) {
		super(parentShell, title, null, message, imageType, 0, IDialogConstants.OK_LABEL);
	}

	/**
	 * The message label that MessageDialog would make.
	 */
	protected Label createMessageLabel(Composite composite) {
		messageLabel = new Label(composite, getMessageLabelStyle());
		messageLabel.setText(message);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
				.applyTo(messageLabel);
		return messageLabel;
	}
}
