// Stand-in for the host's DPI helper.
package com.drametia.basic.ui.util;

import org.eclipse.swt.widgets.Display;

public class DPIScaleUtils {

	/**
	 * The size scaled by the display's DPI over 96.
	 */
	public static int scaleSize(int size) {
		return size * Display.getDefault().getDPI().x / 96;
	}
}
