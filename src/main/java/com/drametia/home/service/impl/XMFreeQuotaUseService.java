/*
 * Reports quota usage by scheduling the free-user quota-limit dialog on the display thread with
 * the used and maximum counts. asyncExec returns at once, and init does nothing.
 */
package com.drametia.home.service.impl;

import com.drametia.atom.service.inf.IQuotaUseService;
import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.workbench.commui.authority.FreeUserUpgrade;

import org.eclipse.swt.widgets.Display;

public class XMFreeQuotaUseService implements IQuotaUseService {

	@Override
	public void notifyQuotaUsage(int usedCnt, int maxCnt) {
		final int uCnt = usedCnt;
		final int mCnt = maxCnt;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				FreeUserUpgrade.showQuotaLimit(ShellUtils.getActiveShell(), uCnt, mCnt);
			}
		});
	}

	@Override
	public void init() {
		
	}

}
