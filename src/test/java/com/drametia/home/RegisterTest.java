/*
 * Walks the register tab of the login dialog. It sends the SMS code, checks the live mark beside
 * the captcha field, then submits with each missing or wrong value in turn until the server
 * refuses the final login. The code is read from standard output, where the send action prints it,
 * and reused for the valid entries. All steps run inside the login dialog's handler, and the lists
 * are asserted after showLogin returns.
 */
package com.drametia.home;

import static com.drametia.home.Host.LOGIN_TITLE;
import static com.drametia.home.Host.answer;
import static com.drametia.home.Host.find;
import static com.drametia.home.Host.mouseDown;
import static com.drametia.home.Host.onOpen;
import static com.drametia.home.Host.tip;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drametia.home.ui.RegisterComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Mobile registration, from the register tab of the login dialog. */
class RegisterTest {

	@Test
	void registrationSendsTheCodeChecksItAndThenLogsIn() {
		List<String> messages = new ArrayList<String>();
		List<String> seen = new ArrayList<String>();
		onOpen(LOGIN_TITLE, dialog -> {
			mouseDown(tip(dialog, Label.class, "注册"));
			RegisterComposite register = find(dialog, RegisterComposite.class).get(0);
			Text mobile = find(register, Text.class).get(0);
			Text captcha = find(register, Text.class).get(1);
			Text pwd = find(register, Text.class).get(2);
			CLabel send = tip(register, CLabel.class, "发送短信验证码");
			CLabel submit = tip(register, CLabel.class, "注册");
			Label mark = find(register, Label.class).get(0);

			// With no mobile number, sending is refused with a message before any code is printed.
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(send)));
			mobile.setText("13800000000");
			// The printed line ends with the six-digit code; it is masked for the assertion and
			// cut out with substring for later use.
			String sms = Host.printed(() -> mouseDown(send));
			// The send label turns into a countdown after sending; the loop waits for it, and the
			// assertion expects it to read 59S后再获取.
			Host.spin(() -> String.valueOf(send.getText()).endsWith("S后再获取"));
			seen.add(sms.replaceAll("\\d{6}$", "code"));
			seen.add(send.getText());
			String code = sms.substring(sms.length() - 6);

			// The mark's tool tip follows the text as it changes: a partial code shows the error,
			// and the full code shows the confirmation.
			captcha.setText("12");
			seen.add(mark.getToolTipText());
			captcha.setText(code);
			seen.add(mark.getToolTipText());

			captcha.setText("");
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(submit)));
			// Picks a six-digit value that is certain to differ from the real code.
			captcha.setText(code.equals("000000") ? "111111" : "000000");
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(submit)));
			captcha.setText(code);
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(submit)));
			pwd.setText("newpass");
			// With every field valid, registration goes on to log in, and that login is refused by
			// the server.
			messages.add(answer("提示", OK_LABEL, () -> mouseDown(submit)));
			LoginDialogTest.close(dialog);
		});
		assertFalse(Host.ui().showLogin(Host.window, true, false));
		assertEquals(List.of("SMS 13800000000: code", "59S后再获取", "请输入正确的验证码!", "验证码正确"), seen);
		assertEquals(List.of("请输入手机号码!", "验证码不能为空!", "验证码错误。", "请先设置登录密码!", "会员服务器拒绝了本次登录。"),
				messages);
	}
}
