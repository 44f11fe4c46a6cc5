/*
 * Shows an offline notice with a warning icon, the caller's message, and buttons to log in again
 * (OK) or exit (Cancel). When createModifyPwd is set, it adds a warning that the password may have
 * leaked and a link that opens the password page through LoginUtil.findPassword. The dialog is
 * then also taller, to fit these extra rows. The shell is built without a close control, so the
 * buttons are the way out.
 */
package com.drametia.home.util;

import com.drametia.basic.ui.layout.LayOutUtil;
import com.drametia.basic.ui.util.DPIScaleUtils;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.workbench.commui.util.CommonDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * 下线通知对话框
 */
public class OccupyOffLineDialog extends CommonDialog {
	private String msg;
	/**
	 * Set in the constructor; it decides both the extra notice rows and the initial height.
	 */
	private boolean createModifyPwd = true;
	
	public OccupyOffLineDialog(Shell parentShell,String msg,boolean createModifyPwd) {
		super(parentShell);
		// Clearing the SWT.CLOSE bit removes the title-bar close control from the shell style.
		setShellStyle(getShellStyle() & ~SWT.CLOSE);
		this.msg = msg;
		this.createModifyPwd = createModifyPwd;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite cmpContainer = (Composite) super.createDialogArea(parent);
		GridLayout layout = LayOutUtil.createFillGridLayout();
		// Two columns, so the "建议您" label and the link sit side by side on one row; the other rows
		// span both columns.
		layout.numColumns = 2;
		layout.marginWidth = 20;
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		cmpContainer.setLayout(layout);

		// 提示信息
		Composite cmpTop = createMsgPart(cmpContainer);
		cmpTop.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
		
		if (createModifyPwd) {
			// 密码可能泄露的提示
			Label lblNotice1 = new Label(cmpContainer, SWT.NONE);
			lblNotice1.setText("如果这不是您本人操作，那么您的密码很可能已泄露。");
			GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1);
			gridData.verticalIndent = 10;
			// The same 44-pixel indent on both notice rows keeps them lined up with each other.
			gridData.horizontalIndent = 44;
			lblNotice1.setLayoutData(gridData);
			
			// 建议你修改密码链接
			Label lblNotice2 = new Label(cmpContainer, SWT.NONE);
			lblNotice2.setText("建议您  "); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalIndent = 44;
			lblNotice2.setLayoutData(gridData);
			
			Link lnkModifyPwd = new Link(cmpContainer, SWT.NONE);
			lnkModifyPwd.setText("<a>修改密码</a>。");
			lnkModifyPwd.setToolTipText("前往家园重设密码");
			lnkModifyPwd.setFont(ResourceManager.getFont("宋体", 9, SWT.NORMAL));
			// The hand cursor marks the link as clickable.
			lnkModifyPwd.setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			lnkModifyPwd.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The return value is ignored; with no PASSWORD_URL configured, the click
					// opens nothing.
					LoginUtil.findPassword();
				}
			});
		}

		cmpContainer.forceFocus();

		return cmpContainer;
	}
	
	/**
	 * 绘制提示信息部分
	 * 
	 * @param parent
	 * @return
	 */
	private Composite createMsgPart(Composite parent) {
		Composite cmpContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = LayOutUtil.createFillGridLayout();
		// Icon in the first column, message in the second, which takes the remaining width.
		layout.numColumns = 2;

		cmpContainer.setLayout(layout);

		// 警告图标
		Label lblImg = new Label(cmpContainer, SWT.NONE);
		lblImg.setImage(ResourceManager.getImage("icons/confirm.png")); //$NON-NLS-1$

		// 提示信息
		Label lblMsg = new Label(cmpContainer, SWT.NONE);
		lblMsg.setText(msg);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gridData.horizontalIndent = 5;
		lblMsg.setLayoutData(gridData);
		
		return cmpContainer;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// NO_ID closes the dialog and then sets the return code itself; the OK and Cancel buttons
		// created here go to the default handling.
		if (buttonId == IDialogConstants.NO_ID) {
			super.close();
			setReturnCode(IDialogConstants.NO_ID);
		} else
			super.buttonPressed(buttonId);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 80 by 35 pixels at normal scale, enlarged by DPIScaleUtils on high-DPI screens.
		int defWidth = DPIScaleUtils.scaleSize(80);
		int defHeight = DPIScaleUtils.scaleSize(35);
		
		Button reLogin = createButton(parent, IDialogConstants.OK_ID, "重新登录(&L)", true);
		reLogin.setLayoutData(new GridData(defWidth, defHeight));
		Button exit = createButton(parent, IDialogConstants.CANCEL_ID, "退出(&E)", false);
		exit.setLayoutData(new GridData(defWidth, defHeight));
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("下线通知");//$NON-NLS-1$
	}
	
	@Override
	protected Point getInitialSize() {
		// Width is fixed at 600; height is 220 with the password rows and 150 without.
		if (createModifyPwd)
			return new Point(600, 220);
		else
			return new Point(600, 150);
	}
}
