// Stand-in for the host's privilege service interface.
package com.drametia.workbench.extend.inf;

import com.drametia.workbench.extend.security.protect.LoginInfo;

public interface IPrivilegeService {

	int login(String userName, String password);

	boolean logout();

	boolean canUse(String key);

	boolean canUseStatus(String key, boolean isFree);

	String getDefaultArea();

	LoginInfo genLoginInfo();

	String getMonFileDeadLine(String code);

	boolean isProjectTimeOut(long startTime, long currentTime);

	String getSerialNumber();

	String getEncSerialNumber(String privateKey);

	boolean hasOtherMember(Integer... ids);

	String registAuthenID(String projectName);

	int canUseBidFunc(String authenID, String projectName);

	boolean isProjectAccountMember();

	boolean canRegistAuth(String projectName);

	String getErrorMsg();

	boolean isOrbUser();
}
