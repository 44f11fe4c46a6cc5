// Stand-in for the host's colours.
package com.drametia.workbench.commui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ColorUtils {

	public static final Color COLOR_RED = Display.getDefault().getSystemColor(SWT.COLOR_RED);
}
