// Stand-in for the host's shell helper; hands on to the workbench one.
package com.drametia.basic.ui.util;

import org.eclipse.swt.widgets.Shell;

public class ShellUtils {

	public static Shell getActiveShell() {
		return com.drametia.workbench.commui.util.ShellUtils.getActiveShell();
	}
}
