// Stand-in for the host's privilege-support registry: keeps the supports and refreshes each.
package com.drametia.workbench.commui.extend;

import com.drametia.workbench.extend.inf.IPrivilegeSupport;

import java.util.LinkedHashSet;
import java.util.Set;

public class PrivilegeSupportManager {

	private static final PrivilegeSupportManager INSTANCE = new PrivilegeSupportManager();

	private final Set<IPrivilegeSupport> supports = new LinkedHashSet<IPrivilegeSupport>();

	public static PrivilegeSupportManager getInstance() {
		return INSTANCE;
	}

	public void addSupport(IPrivilegeSupport support) {
		supports.add(support);
	}

	public void notifySupport() {
		for (IPrivilegeSupport support : supports) {
			support.refreshPrivilege();
		}
	}
}
