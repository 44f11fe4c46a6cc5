/*
 * Polls the network from a background loop and, once the connection test succeeds, asks on the UI
 * thread whether to log in online. The loop runs until work is cleared by a successful re-login or
 * by setWork(false), or until the thread is interrupted during its sleep. onProcLogin keeps the
 * check from firing again while the question or the login is in progress.
 */
package com.drametia.home.util;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IUserLoginService;
import com.drametia.basic.config.property.PropertyUtil;
import com.drametia.support.tools.NumberUtil;
import com.drametia.workbench.commui.util.ShellUtils;
import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;
import com.drametia.workbench.extend.constants.WorkbenchSystemPathInfo;

import java.io.File;

import org.eclipse.swt.widgets.Display;

/**
 * 在线登录检测
 *
 */
public class OnlineLoginDetThread implements Runnable {

	/**
	 * Poll interval in ms, 600000 (ten minutes) unless ONLINE_DET_TIME in home.conf overrides it.
	 */
	private long detTime = 600000;
	private volatile boolean work;
	private boolean onProcLogin = false;

	public OnlineLoginDetThread() {
		work = true;
		String detValue = PropertyUtil.getPropertyValue(new File(WorkbenchSystemPathInfo.getWorkBenchPath(),
				"home.conf").getPath(), "ONLINE_DET_TIME");
		if (NumberUtil.isDouble(detValue)) {
			// Decimal values are truncated, e.g. "1500.7" becomes 1500 ms.
			detTime = Double.valueOf(detValue).longValue();
		}
	}

	public void setDetTime(long detTime) {
		this.detTime = detTime;
	}

	@Override
	public void run() {
		while (work) {
			// 没有重复登录时
			if (!onProcLogin) {
				boolean testOnline = LoginUtil.isOnline();
				if (testOnline) {
					onProcLogin = true;
					doLogin();
				}
			}

			// Skips the sleep, so a stop that arrives during the login step ends the loop at once.
			if (!work)
				continue;
			try {
				Thread.sleep(detTime);
			} catch (InterruptedException e) {
				break;
			}

		}
	}

	private void doLogin() {
		// syncExec blocks this thread until the question and the re-login finish on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				int result = openRequestLogin();
				// Any answer other than 0 clears onProcLogin, so the next poll asks again.
				if (result != 0) {
					onProcLogin = false;
					return;
				}
				IUserLoginService userLoginService = ServiceFactory.createService(IUserLoginService.class);
				if (userLoginService == null) {
					onProcLogin = false;
					return;
				}
				// Only a successful re-login stops polling; on failure onProcLogin stays true, so
				// later passes skip the online test.
				if (userLoginService.reLogin(ShellUtils.getActiveShell(), true, false)) {
					work = false;
					onProcLogin = false;
				}

			}
		});

	}

	protected int openRequestLogin() {
		return WorkbenchDialogAssistant.openQuestion("您的电脑已连接网络，是否登录会员帐号？");
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}
}
