// Stand-in for the host's workbench access: a workbench window whose shell is the host's main
// window, which the host sets.
package com.drametia.workbench.commui.extend;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;

public class WorkbenchIntenalUtil {

	private static Shell mainWindow;

	public static void setMainWindow(Shell shell) {
		mainWindow = shell;
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return new WorkbenchWindow(null, null) {
			@Override
			public Shell getShell() {
				return mainWindow;
			}
		};
	}
}
