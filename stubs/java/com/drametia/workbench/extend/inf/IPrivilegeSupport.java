// Stand-in for the host's interface of the parts that refresh on a privilege change.
package com.drametia.workbench.extend.inf;

public interface IPrivilegeSupport {

	void refreshPrivilege();
}
