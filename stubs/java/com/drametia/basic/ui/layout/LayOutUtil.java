// Stand-in for the host's layout helper.
package com.drametia.basic.ui.layout;

import org.eclipse.swt.layout.GridLayout;

public class LayOutUtil {

	/**
	 * One column, no margins or spacing.
	 */
	public static GridLayout createFillGridLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		return layout;
	}
}
