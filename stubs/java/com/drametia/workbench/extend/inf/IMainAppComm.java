// Stand-in for the host's main-application interface; the host hands in its implementation.
package com.drametia.workbench.extend.inf;

public interface IMainAppComm {

	void changeAccount();

	void lockMainApp();

	void unlockMainApp();

	void disconnect();

	void applicationExit();

	boolean hasOpenFile();
}
