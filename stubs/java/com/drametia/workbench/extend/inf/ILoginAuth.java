// Stand-in for the host's login-auth plug-in interface.
package com.drametia.workbench.extend.inf;

public interface ILoginAuth {

	enum Login_Auth_Type {
		ONLINE, ORBLINE
	}

	Login_Auth_Type getLogin_Auth_Type();

	void addLoginAuth();
}
