/*
 * Runs a heartbeat loop that polls PersonalAuth.refHeartBeat every heartBeatTime milliseconds
 * until work is cleared. Status 1 forces the user offline, status 2 starts up to three reconnect
 * attempts, and any other status keeps polling. Going offline sends a showUI request through
 * SMClient and clears work. It then locks the main app on the SWT display thread and shows a
 * dialog whose result leads to re-login, save-and-exit or plain exit.
 */
package com.drametia.home.util;

import com.alibaba.fastjson.JSONObject;
import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.constants.application.ApplicationInfo;
import com.drametia.atom.service.inf.IUserLoginService;
import com.drametia.home.PersonalAuth;
import com.drametia.logservice.AliLogService;
import com.drametia.support.sharememeory.SMClient;
import com.drametia.support.tuple.Tuples;
import com.drametia.workbench.commui.dialog.OpenProjectListDialog;
import com.drametia.workbench.commui.util.ShellUtils;
import com.drametia.workbench.extend.inf.IMainAppComm;

import org.eclipse.swt.widgets.Display;

public class HeartBeatRefreshThread implements Runnable {
	private long heartBeatTime;
	private volatile boolean work = true;
	private static final String OCCUPATION_MSG = "您的账号在另一地点登录，您被迫下线。";
	@Override
	public void run() {
		 // work is volatile, so setWork(false) from another thread, or doOffLineUser, ends the
		 // loop at its next check.
		 while(work) {
			int status = PersonalAuth.refHeartBeat();
			if (status == 1 ) {   //状态有变化
				doOffLineUser(OCCUPATION_MSG,true);
				 break;
			}
			try {
				 // reConnectRefresh runs only on status 2. If it reconnects, the loop sleeps and
				 // polls again; otherwise it has already taken the user offline and the loop ends.
				 if (status != 2 || this.reConnectRefresh()){ //服务器故障
					 Thread.sleep(heartBeatTime);
				 } else {
					 break;  //连接服务器失败
				 }
			} catch (InterruptedException e) {
				//ignore
				break;
			}
		 }
	}

	/**
	 * true: 连上服务器
	 * false:重连失败
	 */
	private boolean  reConnectRefresh() throws InterruptedException {
		// Each pass sleeps 60 s, then polls. Status 0 returns true, status 1 leaves the loop for
		// the forced-offline path, and any other status retries. The fourth pass hits the limit,
		// so about three minutes pass before giving up.
		int attempCnt = 0;
		int status;
		do{
			if (attempCnt >= 3) {
				doOffLineUser("连接服务器失败。",false);
				return false; //重连失败
			}
			attempCnt++;
			Thread.sleep(60000); //线程挂起, 一分钟
			status = PersonalAuth.refHeartBeat();
			if (status == 0) { // 重连成功
				return true;
			}
		}while(status != 1);
		
		doOffLineUser(OCCUPATION_MSG,true);
		return false;
	}
	
	private void doOffLineUser(final String msg, final boolean createModifyPwd) {
		SMClient smClient = new SMClient(ApplicationInfo.getPort());
    	Tuples<String ,Object> tParams = new Tuples<>();
		tParams.add("string","workspace");
		JSONObject jsRequest = smClient.buildRequestInfo("showUI", tParams, new Class[]{String.class});
		smClient.request(jsRequest.toString(),false);
		work = false;
		// syncExec holds this heartbeat thread until the dialog is handled. A failed re-login
		// calls doOffLineUser again, which resends the request and reopens the dialog until the
		// user re-logs in or exits.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				AliLogService.getLogInstance().addKickedLog();
				IMainAppComm service = ServiceFactory.createService(IMainAppComm.class);
				service.lockMainApp();
		        OccupyOffLineDialog dialog  = new OccupyOffLineDialog(ShellUtils.getActiveShell(),msg, createModifyPwd);
		        int result = dialog.open();
		        if (result == 0) {
		        	IUserLoginService userLoginService = ServiceFactory.createService(IUserLoginService.class);
		 
		        	if (userLoginService != null ) {
		        		if (!userLoginService.reLogin(ShellUtils.getActiveShell(),true ,false)) {
		        			doOffLineUser(msg ,createModifyPwd);
		        		}
		        		else{
		        		    service.unlockMainApp();
						}
		        	}
		        } else if (result == 1) { //保存并退出程序
		        	saveAndExit();
		        } else { //退出程序
		        	applicationExit();
		        }
				
			}
		});
	}
	
	/**
	 * Disconnects before the application-level exit, then ends the JVM with status 0.
	 */
	protected void applicationExit() {
		IMainAppComm service = ServiceFactory.createService(IMainAppComm.class);
        service.disconnect();
        service.applicationExit();
	    System.exit(0);
	}

	protected void saveAndExit() {
		IMainAppComm service = ServiceFactory.createService(IMainAppComm.class);
		service.disconnect();
		if (service.hasOpenFile()) {
			OpenProjectListDialog dialog = new OpenProjectListDialog(ShellUtils.getActiveShell());
			dialog.open();
		}
		service.applicationExit();
		System.exit(0);
	}
	
	public long getHeartBeatTime() {
		return heartBeatTime;
	}

	public void setHeartBeatTime(long heartBeatTime) {
		this.heartBeatTime = heartBeatTime;
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}

}
