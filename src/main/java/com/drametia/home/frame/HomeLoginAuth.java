/*
 * Declares that authorization is done online. When addLoginAuth is called, it loads the native
 * authorization library first and then registers the home implementations of the UI, privilege and
 * quota services with ServiceFactory.
 */
package com.drametia.home.frame;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IQuotaUseService;
import com.drametia.home.PersonalAuth;
import com.drametia.home.service.impl.HomePrivilegeService;
import com.drametia.home.service.impl.HomeUIService;
import com.drametia.home.service.impl.XMFreeQuotaUseService;
import com.drametia.workbench.extend.inf.ILoginAuth;
import com.drametia.workbench.extend.inf.IPrivilegeService;
import com.drametia.workbench.extend.inf.IUIService;

public class HomeLoginAuth implements ILoginAuth {

	@Override
	public Login_Auth_Type getLogin_Auth_Type() {
		return Login_Auth_Type.ONLINE;
	}

	@Override
	public void addLoginAuth() {
		// Loads the library before registering the services so that their later native calls can
		// find it; a missing file only logs an error and does not stop registration.
		PersonalAuth.loadDll();
		ServiceFactory.registerService(IUIService.class, new HomeUIService());
		ServiceFactory.registerService(IPrivilegeService.class, new HomePrivilegeService());
		ServiceFactory.registerService(IQuotaUseService.class, new XMFreeQuotaUseService());
	}

}
