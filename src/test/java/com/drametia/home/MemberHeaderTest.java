/*
 * Checks the member header composite built on the main window after an offline trial login. It
 * covers the header's icon, labels and links, and the pages its clicks write to the browser log.
 * It also covers the switch-account action, which runs the login dialog again and then tells the
 * host and the privilege supports. Dialogs are answered by queued onOpen handlers, and the header
 * is disposed in finally so later tests start from a bare window.
 */
package com.drametia.home;

import static com.drametia.home.Host.LOGIN_TITLE;
import static com.drametia.home.Host.find;
import static com.drametia.home.Host.mouse;
import static com.drametia.home.Host.mouseDown;
import static com.drametia.home.Host.onOpen;
import static com.drametia.home.Host.openedPage;
import static com.drametia.home.Host.tip;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.drametia.home.action.ExchangeAccountAction;
import com.drametia.home.service.impl.MemberInfoComposite;
import com.drametia.mole.resourcemanager.define.ShareIcons;
import com.drametia.workbench.commui.extend.PrivilegeSupportManager;
import com.drametia.workbench.commui.extend.WorkbenchIntenalUtil;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.junit.jupiter.api.Test;

/** The member header in the host's main window, and the host's switch-account action. */
class MemberHeaderTest {

	@Test
	void headerShowsTheFreeMemberAndItsLinksOpenThePages() throws IOException {
		Host.trialLogin();
		MemberInfoComposite header = new MemberInfoComposite(Host.window);
		try {
			List<Label> labels = find(header, Label.class);
			List<Link> links = find(header, Link.class);
			assertSame(ShareIcons.getIcons("免费会员32.png"), labels.get(0).getImage());
			assertEquals("", labels.get(2).getText());
			assertEquals("<A>升级为付费会员</A>", links.get(0).getText());
			assertEquals("<A>未实名认证</A>", links.get(2).getText());

			WorkbenchGlobalParams params = WorkbenchGlobalParams.getParams();
			// Each click is followed by openedPage, which waits for the log and deletes it, so
			// each assertion sees only the page that one click opened.
			mouseDown(links.get(0));
			assertEquals(params.getUpgradeMemberPath("0", ""), openedPage());
			mouse(labels.get(0), SWT.MouseUp);
			assertEquals(params.getJIAYUANPersonalPath("0", ""), openedPage());
			mouseDown(links.get(2));
			assertEquals(params.getRealNamePath("0", ""), openedPage());
			// Clicking the third label prints the licence text instead of opening a page.
			assertEquals("授权信息：学习版", Host.printed(() -> mouse(labels.get(2), SWT.MouseUp)));

			// switch account: the login again, then the header and the main window's title refresh
			Host.window.setText("");
			// Both handlers are queued before the click: the login dialog comes first, then the
			// upgrade prompt raised by the trial login.
			onOpen(LOGIN_TITLE, dialog -> mouseDown(tip(dialog, CLabel.class, "离线授权")));
			onOpen("升级会员", prompt -> Host.press(prompt, OK_LABEL));
			mouseDown(links.get(1));
			assertEquals("云帆计价软件（免费版）", Host.window.getText());
		} finally {
			header.dispose();
		}
	}

	@Test
	void switchAccountLogsInAgainRefreshesThePrivilegesAndTellsTheHost() {
		int[] refreshed = new int[1];
		// The support is added before the action runs, so the counter counts only refreshes caused
		// by this switch.
		PrivilegeSupportManager.getInstance().addSupport(() -> refreshed[0]++);
		int changes = Host.accountChanges;
		onOpen(LOGIN_TITLE, dialog -> mouseDown(tip(dialog, CLabel.class, "离线授权")));
		onOpen("升级会员", prompt -> Host.press(prompt, OK_LABEL));
		ExchangeAccountAction action = new ExchangeAccountAction();
		action.init(WorkbenchIntenalUtil.getActiveWorkbenchWindow());
		action.run(null);
		// The refresh may arrive through later events, so the loop is spun until it has happened
		// before the counts are compared.
		Host.spin(() -> refreshed[0] > 0);
		assertEquals(changes + 1, Host.accountChanges);
		assertEquals(1, refreshed[0]);

		// This time the dialog is closed without logging in, and accountChanges stays the same, so
		// the host is told only after a completed login.
		onOpen(LOGIN_TITLE, LoginDialogTest::close);
		action.run(null);
		assertEquals(changes + 1, Host.accountChanges);
	}
}
