// Stand-in for the host's quota service interface.
package com.drametia.atom.service.inf;

public interface IQuotaUseService {

	void notifyQuotaUsage(int usedCnt, int maxCnt);

	void init();
}
