// Stand-in for the host's widget factory.
package com.drametia.basic.ui.widget.util;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WidgetFactory {

	public static Label createLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style);
		label.setText(text);
		return label;
	}
}
