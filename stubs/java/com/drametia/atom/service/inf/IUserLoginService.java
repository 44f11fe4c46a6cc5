// Stand-in for the host's relogin service interface.
package com.drametia.atom.service.inf;

import org.eclipse.swt.widgets.Shell;

public interface IUserLoginService {

	boolean reLogin(Shell shell, boolean changeAccount, boolean autoLogin);

	boolean isFreeUser();
}
