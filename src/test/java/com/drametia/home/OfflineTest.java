/*
 * Covers two offline paths. The forced-offline notice maps its relogin and exit buttons to OK_ID
 * and CANCEL_ID. OnlineLoginDetThread runs on a background thread, polls whether the login server
 * answers, and once it does, asks on the UI thread whether to log in.
 */
package com.drametia.home;

import static com.drametia.home.Host.LOGIN_TITLE;
import static com.drametia.home.Host.onOpen;
import static org.eclipse.jface.dialogs.IDialogConstants.YES_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.service.impl.MemberInfoComposite;
import com.drametia.home.util.OccupyOffLineDialog;
import com.drametia.home.util.OnlineLoginDetThread;

import java.io.IOException;
import java.net.ServerSocket;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.Test;

/** Forced offline and online detection. */
class OfflineTest {

	@Test
	void trialHasNoHeartbeatAndTheOfflineNoticeOffersReloginOrExit() {
		Host.trialLogin();
		// A trial session records no heartbeat time.
		assertEquals(0, PersonalAuth.getHeartBeatTime());

		String[] text = new String[2];
		onOpen("下线通知", dialog -> {
			text[0] = Host.texts(dialog);
			Host.press(dialog, "重新登录(&L)");
		});
		// With true the notice adds the change-password advice seen in text[0]; with false it
		// shows the message alone.
		assertEquals(IDialogConstants.OK_ID, new OccupyOffLineDialog(Host.window, "您被迫下线。", true).open());
		onOpen("下线通知", dialog -> {
			text[1] = Host.texts(dialog);
			Host.press(dialog, "退出(&E)");
		});
		assertEquals(IDialogConstants.CANCEL_ID, new OccupyOffLineDialog(Host.window, "连接服务器失败。", false).open());
		assertEquals("您被迫下线。\n如果这不是您本人操作，那么您的密码很可能已泄露。\n建议您  \n<a>修改密码</a>。", text[0]);
		assertEquals("连接服务器失败。", text[1]);
	}

	@Test
	void onceTheServerAnswersItAsksWhetherToLogInAndYesOpensTheLogin() throws IOException {
		Host.trialLogin();
		MemberInfoComposite header = new MemberInfoComposite(Host.window);
		OnlineLoginDetThread detection = new OnlineLoginDetThread();
		// A 50 ms poll keeps the test short; setWork(false) in finally stops the loop so the
		// thread does not outlive the test.
		detection.setDetTime(50);
		String[] question = new String[1];
		boolean[] loginOpened = new boolean[1];
		onOpen("提示", ask -> {
			question[0] = Host.texts(ask);
			// The login handler is queued inside the question's handler, just before Yes is
			// pressed, so it can only match the dialog that Yes opens.
			onOpen(LOGIN_TITLE, login -> {
				loginOpened[0] = true;
				LoginDialogTest.close(login);
			});
			Host.press(ask, YES_LABEL);
		});
		new Thread(detection).start();
		try {
			// For half a second with no server, no question may appear. Then the loopback socket
			// makes the server reachable, and the test waits until the login dialog has opened.
			Host.spin(() -> question[0] != null, 500);
			assertNull(question[0], "asked while the server does not answer");
			try (ServerSocket server = Host.loginServer()) {
				Host.spin(() -> loginOpened[0]);
			}
		} finally {
			detection.setWork(false);
			header.dispose();
		}
		assertEquals("您的电脑已连接网络，是否登录会员帐号？", question[0]);
		assertTrue(loginOpened[0]);
	}
}
