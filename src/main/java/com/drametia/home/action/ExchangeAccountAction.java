/*
 * Workbench menu action that reopens the login dialog to switch accounts. After a successful login
 * it refreshes action enablement and then tells the main application that the account changed.
 * init, dispose and selectionChanged do nothing, so the action keeps no state between runs.
 */
package com.drametia.home.action;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.home.service.impl.MemberInfoComposite;
import com.drametia.workbench.commui.util.ShellUtils;
import com.drametia.workbench.extend.inf.IMainAppComm;
import com.drametia.workbench.extend.inf.IUIService;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExchangeAccountAction implements IWorkbenchWindowActionDelegate {

	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {

		IUIService iUIService = ServiceFactory.createService(IUIService.class);

		// The two boolean flags are passed to the login dialog as given; if the login fails or is
		// cancelled, neither the refresh nor the main-application notice happens.
		boolean loginSuccess = iUIService.showLogin(ShellUtils.getActiveShell(), true, false);
		if (loginSuccess) {
			// 刷新操作状态
			MemberInfoComposite.refreshActionStatus();
			// 通知主程序账号已切换
			IMainAppComm mainAppComm = ServiceFactory.createService(IMainAppComm.class);
			mainAppComm.changeAccount();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
