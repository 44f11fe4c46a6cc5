// Stand-in for the host's event helpers.
package com.drametia.basic.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EventUtil {

	/**
	 * Dragging the control moves the shell, which has no title bar to drag.
	 */
	public static void addMoveEvent(final Shell shell, Control control, boolean includeChildren) {
		final Point[] start = new Point[1];
		Listener listener = event -> {
			switch (event.type) {
			case SWT.MouseDown:
				start[0] = new Point(event.x, event.y);
				break;
			case SWT.MouseMove:
				if (start[0] != null) {
					Point location = shell.getLocation();
					shell.setLocation(location.x + event.x - start[0].x, location.y + event.y - start[0].y);
				}
				break;
			default:
				start[0] = null;
			}
		};
		control.addListener(SWT.MouseDown, listener);
		control.addListener(SWT.MouseMove, listener);
		control.addListener(SWT.MouseUp, listener);
	}

	/**
	 * Only digits, and the editing keys, can be typed.
	 */
	public static void addDigitKeyListener(Text text) {
		text.addListener(SWT.Verify, event -> event.doit = event.text.chars().allMatch(Character::isDigit));
	}
}
