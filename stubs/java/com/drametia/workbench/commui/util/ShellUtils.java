// Stand-in for the host's shell helper.
package com.drametia.workbench.commui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShellUtils {

	/**
	 * The display's active shell, else its first open shell.
	 */
	public static Shell getActiveShell() {
		Display display = Display.getDefault();
		Shell shell = display.getActiveShell();
		if (shell != null) {
			return shell;
		}
		for (Shell open : display.getShells()) {
			if (open.isVisible()) {
				return open;
			}
		}
		return null;
	}
}
