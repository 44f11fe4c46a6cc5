/*
 * Drives the settings dialog that the login dialog opens. The settings helper nests two handlers,
 * so each test only supplies what to do inside the settings shell. The first pass walks the proxy
 * validation messages, then saves the proxy, timeout, backup server and offline-first choices. The
 * second pass turns them off again. After each save the test checks LoginUtil, LoginAuthManager
 * and the proxy system property.
 */
package com.drametia.home;

import static com.drametia.home.Host.LOGIN_TITLE;
import static com.drametia.home.Host.answer;
import static com.drametia.home.Host.find;
import static com.drametia.home.Host.mouseDown;
import static com.drametia.home.Host.onOpen;
import static com.drametia.home.Host.press;
import static com.drametia.home.Host.tip;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.util.LoginUtil;
import com.drametia.workbench.extend.security.protect.LoginAuthManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The settings dialog, from the settings button of the login dialog. */
class SettleDialogTest {

	/**
	 * The settings handler is queued before the settings label is pressed. The login dialog is
	 * closed only after the settings dialog's modal loop returns, which lets showLogin return.
	 */
	static void settings(Consumer<Shell> driver) {
		onOpen(LOGIN_TITLE, dialog -> {
			onOpen("设置", driver);
			mouseDown(tip(dialog, CLabel.class, "设置"));
			LoginDialogTest.close(dialog);
		});
		Host.ui().showLogin(Host.window, true, false);
	}

	/**
	 * Same lookup as Host.press, but it returns the button so that its selection can be set
	 * without firing any event.
	 */
	static Button button(Shell shell, String text) {
		return find(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	@Test
	void settingsCheckTheProxyThenSaveProxyTimeoutBackupServerAndOfflineFirst() throws IOException {
		List<String> messages = new ArrayList<String>();
		settings(settle -> {
			// With no network lock present, the button only reports that none was found.
			messages.add(answer("提示", OK_LABEL, () -> press(settle, "设置红色网络锁")));
			Text address = find(settle, Text.class).get(0);
			Text port = find(settle, Text.class).get(1);
			button(settle, "使用HTTP代理服务器").setSelection(true);
			address.setText("");
			// Refusals come in this order: an empty address, then an empty port, then port 0 and
			// an overlong number, both refused as not greater than zero. Each refusal keeps the
			// dialog open for the next try.
			messages.add(answer("提示", OK_LABEL, () -> press(settle, OK_LABEL)));
			address.setText("127.0.0.7");
			port.setText("");
			messages.add(answer("提示", OK_LABEL, () -> press(settle, OK_LABEL)));
			port.setText("0");
			messages.add(answer("提示", OK_LABEL, () -> press(settle, OK_LABEL)));
			port.setText("99999999999");
			messages.add(answer("提示", OK_LABEL, () -> press(settle, OK_LABEL)));
			// A port with leading zeros is accepted and saved as the number 80.
			port.setText("0080");
			button(settle, "启用备用服务器").setSelection(true);
			button(settle, "离线登录优先").setSelection(true);
			// The first spinner holds the login timeout, which is read back as the string 30.
			find(settle, Spinner.class).get(0).setSelection(30);
			press(settle, OK_LABEL);
		});
		assertEquals(List.of("未检测到红色网络锁。", "请输入代理服务器地址!", "请输入代理服务器端口!", "端口必须为大于0的数值!", "端口必须为大于0的数值!"),
				messages);
		assertTrue(LoginUtil.getUseHttpAgent());
		assertEquals("127.0.0.7", LoginUtil.getAgentAddr());
		assertEquals("80", LoginUtil.getAgentPort());
		assertEquals("30", LoginUtil.getLoginTimeOut());
		assertTrue(LoginAuthManager.isLoginOfflineFirst());
		// the sign-in library now asks the backup server
		assertEquals("http://localhost:18082/login", LoginUtil.getLoginUrl());
		// The socket binds the port of the backup login URL returned above, so isOnline now finds
		// that server.
		try (ServerSocket backup = Host.loginServer()) {
			assertTrue(LoginUtil.isOnline());
		}

		// Set by hand so that the second save can be shown to clear it when the proxy is switched
		// off.
		System.setProperty("http.proxyHost", "127.0.0.7");
		settings(settle -> {
			button(settle, "使用HTTP代理服务器").setSelection(false);
			button(settle, "启用备用服务器").setSelection(false);
			button(settle, "离线登录优先").setSelection(false);
			press(settle, OK_LABEL);
		});
		assertFalse(LoginUtil.getUseHttpAgent());
		assertNull(System.getProperty("http.proxyHost"));
		assertFalse(LoginAuthManager.isLoginOfflineFirst());
		// With the backup server off, the main login URL is used again.
		assertEquals("http://localhost:18081/login", LoginUtil.getLoginUrl());
		// The timeout is set back because the params persist into later tests.
		LoginUtil.setLoginTimeOut("60");
	}
}
