// Stand-in for the host's extension lookup: the stand-in host contributes no privilege supports.
package com.drametia.workbench.commui.extend;

import com.drametia.workbench.extend.inf.IPrivilegeSupport;

import java.util.Collection;
import java.util.Collections;

public class BaseUIFuncExtendUtil {

	public static Collection<IPrivilegeSupport> getIPrivilegeSupports() {
		return Collections.emptyList();
	}
}
