// Stand-in for the host's function switch.
package com.drametia.workbench.commui.authority;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.workbench.extend.inf.IPrivilegeService;

public class FunctionSwitcher {

	/**
	 * Free when the registered privilege service refuses CAN_USE_FUNC.
	 */
	public boolean isFreeUserStatus(boolean isFree) {
		IPrivilegeService service = ServiceFactory.createService(IPrivilegeService.class);
		return !service.canUseStatus("CAN_USE_FUNC", isFree);
	}
}
