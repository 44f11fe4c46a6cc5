// Stand-in for the host workbench that loads the plug-in: its main window, the services it hands
// in, the member header and the switch-account menu.
package com.drametia.workbench;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.home.action.ExchangeAccountAction;
import com.drametia.home.frame.HomeLoginAuth;
import com.drametia.home.service.impl.HomeUIService;
import com.drametia.home.service.impl.MemberInfoComposite;
import com.drametia.workbench.commui.extend.WorkbenchIntenalUtil;
import com.drametia.workbench.extend.inf.IAfterLogineShow;
import com.drametia.workbench.extend.inf.IMainAppComm;
import com.drametia.workbench.extend.inf.IUIService;
import com.drametia.workbench.extend.security.protect.LoginAuthManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class HostExample {

	private static MemberInfoComposite memberInfo;

	/**
	 * The host's after-login checks: real name and member control pass, no other member type and
	 * no bid member; the title is the plug-in's.
	 */
	public static class AfterLogineShow implements IAfterLogineShow {
		public boolean hasRealName() {
			return true;
		}

		public boolean hasOtherMemberControl() {
			return true;
		}

		public boolean isOtherMemberType() {
			return false;
		}

		public boolean isBidMemberType() {
			return false;
		}

		public String getAppTitle() {
			return ((HomeUIService) ServiceFactory.createService(IUIService.class)).getAppTitle();
		}
	}

	public static void main(String[] args) {
		final Display display = new Display();
		final Shell mainWindow = new Shell(display);
		WorkbenchIntenalUtil.setMainWindow(mainWindow);

		ServiceFactory.registerService(IAfterLogineShow.class, new AfterLogineShow());
		ServiceFactory.registerService(IMainAppComm.class, new IMainAppComm() {
			public void changeAccount() {
				memberInfo.refreshUserInfo();
			}

			public void lockMainApp() {
				mainWindow.setEnabled(false);
			}

			public void unlockMainApp() {
				mainWindow.setEnabled(true);
			}

			public void disconnect() {
			}

			public void applicationExit() {
				display.close();
			}

			public boolean hasOpenFile() {
				return false;
			}
		});
		HomeLoginAuth loginAuth = new HomeLoginAuth();
		LoginAuthManager.getLoginAuthMgr().setLoginAuthType(loginAuth.getLogin_Auth_Type());
		loginAuth.addLoginAuth();

		IUIService uiService = ServiceFactory.createService(IUIService.class);
		if (uiService.showLogin(mainWindow, false, true)) {
			mainWindow.setLayout(new GridLayout());
			memberInfo = new MemberInfoComposite(mainWindow);
			memberInfo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			Menu menuBar = new Menu(mainWindow, SWT.BAR);
			MenuItem accountMenu = new MenuItem(menuBar, SWT.CASCADE);
			accountMenu.setText("账号");
			Menu menu = new Menu(mainWindow, SWT.DROP_DOWN);
			accountMenu.setMenu(menu);
			MenuItem exchangeAccount = new MenuItem(menu, SWT.PUSH);
			exchangeAccount.setText("切换账号");
			exchangeAccount.addListener(SWT.Selection, event -> {
				ExchangeAccountAction action = new ExchangeAccountAction();
				action.init(WorkbenchIntenalUtil.getActiveWorkbenchWindow());
				action.run(null);
			});
			mainWindow.setMenuBar(menuBar);
			mainWindow.setText(ServiceFactory.createService(IAfterLogineShow.class).getAppTitle());
			mainWindow.setSize(900, 600);
			mainWindow.open();
			while (!mainWindow.isDisposed()) {
				try {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		display.dispose();
		System.exit(0);
	}
}
