/*
 * Drives the login dialog as the host opens it. Each test queues a handler with onOpen and then
 * calls showLogin, which blocks in the dialog's modal loop. Meanwhile the handler fills fields,
 * fires mouse and key events, and answers message boxes through answer, collecting results into
 * lists and arrays. Those results are asserted after showLogin returns. Proxy and auto-login
 * settings persist in the params, so they are reset after each test.
 */
package com.drametia.home;

import static com.drametia.home.Host.LOGIN_TITLE;
import static com.drametia.home.Host.answer;
import static com.drametia.home.Host.find;
import static com.drametia.home.Host.mouseDown;
import static com.drametia.home.Host.onOpen;
import static com.drametia.home.Host.tip;
import static com.drametia.home.Host.ui;
import static com.drametia.home.Host.window;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.ui.AutoConfirmDialog;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.home.util.LoginUtil;
import com.drametia.support.http.HttpProxyUtil;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.security.protect.LoginAuthManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The login dialog, opened through IUIService.showLogin as the host opens it. */
class LoginDialogTest {

	@AfterEach
	void noProxy() {
		// Runs after every test so that a proxy or auto-login flag set by one test does not leak
		// into the next; applyAgent then applies the disabled proxy setting.
		LoginUtil.setUseHttpAgent(false);
		LoginUtil.setAutoLogin(false);
		HttpProxyUtil.applyAgent();
	}

	static void close(Shell dialog) {
		// Closes through the CLabel whose tool tip is 关闭 instead of disposing the shell, so the
		// dialog's own close handling runs.
		mouseDown(tip(dialog, CLabel.class, "关闭"));
	}

	static Event key(Text text, char character) {
		Event event = new Event();
		event.character = character;
		// doit starts true and a KeyDown listener that blocks the key clears it, so callers read
		// the returned event to learn whether the key was accepted.
		event.doit = true;
		text.notifyListeners(SWT.KeyDown, event);
		return event;
	}

	@Test
	void memberLoginAsksForTheMissingValuesAppliesTheProxyAndShowsTheRefusal() {
		// The proxy is configured before the dialog opens; the last assertion checks the proxy
		// host system property after the login attempts.
		LoginUtil.setUseHttpAgent(true);
		LoginUtil.setAgentAddr("127.0.0.9");
		LoginUtil.setAgentPort("3128");
		List<String> messages = new ArrayList<String>();
		boolean[] spaceTyped = new boolean[1];
		onOpen(LOGIN_TITLE, dialog -> {
			Text user = find(dialog, Text.class).get(0);
			Text pwd = find(dialog, Text.class).get(1);
			CLabel login = tip(dialog, CLabel.class, "立即登录");
			// Three submits in turn: an empty user name gives the first message, and a user name
			// without a password gives the second. Enter in the password field then submits, and
			// the server's refusal gives the third.
			user.setText("");
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(login)));
			user.setText("13800000000");
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(login)));
			pwd.setText("secret");
			// A space typed into the password is blocked, which the test asserts as spaceTyped
			// false.
			spaceTyped[0] = key(pwd, ' ').doit;
			messages.add(answer("提示", OK_LABEL, () -> key(pwd, '\r')));
			close(dialog);
		});
		// The dialog is closed without a successful login, so showLogin returns false.
		assertFalse(ui().showLogin(window, true, false));
		assertEquals(List.of("请输入海迈造价会员用户名和密码", "请输入密码", "会员服务器拒绝了本次登录。"), messages);
		assertFalse(spaceTyped[0]);
		assertEquals("127.0.0.9", System.getProperty("http.proxyHost"));
	}

	@Test
	void autoLoginIsTriedFirstAndWhenRefusedTheDialogShowsTheRememberedValues() {
		// Online login is tried first with auto login on, so showLogin attempts the remembered
		// account before the dialog opens. The handler records the proxy host it sees at that
		// moment.
		LoginAuthManager.setOfflineFirst(false);
		LoginUtil.setRememberedUserName("13800000001");
		LoginUtil.setRememberedPassword("remembered");
		LoginUtil.setAutoLogin(true);
		// the proxy is applied just before the auto login
		LoginUtil.setUseHttpAgent(true);
		LoginUtil.setAgentAddr("127.0.0.8");
		// Cleared so that any value seen in the handler can only have come from this login.
		System.clearProperty("http.proxyHost");
		List<Object> shown = new ArrayList<Object>();
		onOpen(LOGIN_TITLE, dialog -> {
			shown.add(System.getProperty("http.proxyHost"));
			shown.add(find(dialog, Text.class).get(0).getText());
			shown.add(find(dialog, Text.class).get(1).getText());
			// The first check button reflects the auto-login flag set above.
			shown.add(find(dialog, Button.class).get(0).getSelection());
			close(dialog);
		});
		assertFalse(ui().showLogin(window, false, true));
		assertEquals(List.of("127.0.0.8", "13800000001", "remembered", true), shown);
	}

	@Test
	void offlineTrialIsRefusedWhileTheServerAnswersAndOtherwiseLogsInAFreeMember() throws IOException {
		String[] refusal = new String[1];
		// While the login port accepts connections, the offline trial is refused with a message.
		// Once the socket is closed, the same click logs in a free member and showLogin returns
		// true.
		try (ServerSocket server = Host.loginServer()) {
			onOpen(LOGIN_TITLE, dialog -> {
				refusal[0] = answer("提示", OK_LABEL, () -> mouseDown(tip(dialog, CLabel.class, "离线授权")));
				close(dialog);
			});
			assertFalse(ui().showLogin(window, true, false));
		}
		assertEquals("离线试用功能仅限无法联网情况下使用，当前电脑已联网请使用会员帐号登录。", refusal[0]);

		onOpen(LOGIN_TITLE, dialog -> mouseDown(tip(dialog, CLabel.class, "离线授权")));
		// answer wraps the showLogin call itself because the upgrade prompt opens while showLogin
		// is still running, after the login dialog has gone.
		String prompt = answer("升级会员", OK_LABEL, () -> assertTrue(ui().showLogin(window, true, false)));
		assertTrue(prompt.contains("免费会员"), prompt);
		assertEquals("online", LoginUserStatus.getLoginMethod());
		assertTrue(LoginUserStatus.getUsers().isEmpty());
		assertTrue(PersonalAuth.getLoginDate() > 0);
	}

	@Test
	void serverModeLogsInAtOnce() {
		// Either param set to a port makes showLogin log in without showing the dialog. Each param
		// is removed after its pass, so the second pass tests the other one alone.
		for (String param : new String[] { "PROJECT_PARSE_PORT", "CONVER_SERVER_SOCKET" }) {
			WorkbenchGlobalParams.getParams().setProperty(param, "9000");
			answer("升级会员", OK_LABEL, () -> assertTrue(ui().showLogin(window, false, true)));
			Host.unset(param);
		}
	}

	@Test
	void forgotPasswordOpensThePasswordPageOfHomeConf() throws IOException {
		onOpen(LOGIN_TITLE, dialog -> {
			mouseDown(find(dialog, Hyperlink.class).get(0));
			close(dialog);
		});
		ui().showLogin(window, true, false);
		assertEquals(Host.homeConf("PASSWORD_URL"), Host.openedPage());

		// PASSWORD_URL is taken from both the loaded properties and the static field, after which
		// findPassword returns false; the properties entry is put back in finally.
		Properties conf = (Properties) Host.field(LoginUtil.class, "PROPERTIES", null);
		Object url = conf.remove("PASSWORD_URL");
		Host.setField(LoginUtil.class, "PASSWORD_URL", "");
		try {
			assertFalse(LoginUtil.findPassword());
		} finally {
			conf.put("PASSWORD_URL", url);
		}
	}

	@Test
	void accountSafetyDialogNamesTheRealNameAndAsksWhoLogsIn() {
		int[] codes = new int[2];
		// Pressing 本人登录 ends the dialog with OK and 更换账号登录 with CANCEL. The first text must show
		// both the message and the name in 【】 brackets.
		String text = answer("账号登录安全提示", "本人登录",
				() -> codes[0] = new AutoConfirmDialog(window, "您的账号上次在另一台电脑登录。", "张三").open());
		answer("账号登录安全提示", "更换账号登录",
				() -> codes[1] = new AutoConfirmDialog(window, "您的账号上次在另一台电脑登录。", "张三").open());
		assertTrue(text.contains("您的账号上次在另一台电脑登录。") && text.contains("【张三】"), text);
		assertEquals(List.of(Window.OK, Window.CANCEL), List.of(codes[0], codes[1]));
	}
}
