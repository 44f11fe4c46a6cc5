// Stand-in for the host's dialog placement helper.
package com.drametia.workbench.commui.util;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DialogUtil {

	public static Point getDesktopCenterInitialLocation(Point size) {
		Rectangle area = Display.getDefault().getPrimaryMonitor().getClientArea();
		return new Point(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}
}
