// Stand-in for the host's after-login interface; the host hands in its implementation.
package com.drametia.workbench.extend.inf;

public interface IAfterLogineShow {

	boolean hasRealName();

	boolean hasOtherMemberControl();

	boolean isOtherMemberType();

	boolean isBidMemberType();

	String getAppTitle();
}
