// Stand-in for the host's system params.
package com.drametia.atom.systemparam;

import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;

public class GlobalParams {

	public static boolean isErpEnable() {
		return WorkbenchGlobalParams.isErpEnable();
	}
}
