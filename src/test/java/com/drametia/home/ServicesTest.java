/*
 * Exercises the services the plug-in registers through ServiceFactory after a trial login. These
 * are the UI service, the privilege service and the quota service, together with the login helpers
 * in LoginUtil. Most tests start with trialLogin, so each one sees a fresh free-member session
 * whatever earlier tests changed. Pages the code opens are read back from the browser log. Dialogs
 * are answered through Host.answer.
 */
package com.drametia.home;

import static com.drametia.home.Host.privileges;
import static com.drametia.home.Host.ui;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IQuotaUseService;
import com.drametia.home.frame.HomeLoginAuth;
import com.drametia.home.service.impl.HomePrivilegeService;
import com.drametia.home.service.impl.HomeUIService;
import com.drametia.home.service.impl.XMFreeQuotaUseService;
import com.drametia.home.util.LoginUtil;
import com.drametia.server.ProjectAuthServer;
import com.drametia.support.tools.DateUtil;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.inf.ILoginAuth;
import com.drametia.workbench.extend.inf.IPrivilegeService;
import com.drametia.workbench.extend.inf.IUIService;
import com.drametia.workbench.extend.security.protect.LoginInfo;

import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The services the host looks up after the plug-in starts, as a free member reaches them. */
class ServicesTest {

	@Test
	void pluginStartLoadsTheSignInLibraryAndRegistersTheServices() {
		HomeLoginAuth loginAuth = new HomeLoginAuth();
		IUIService before = ui();
		// Cleared so the assertion proves that addLoginAuth loaded the library again.
		PersonalAuth.successLoadLib = false;
		loginAuth.addLoginAuth();
		assertEquals(ILoginAuth.Login_Auth_Type.ONLINE, loginAuth.getLogin_Auth_Type());
		assertTrue(PersonalAuth.successLoadLib);
		// Running addLoginAuth again registers a new IUIService, so ui() now returns a different
		// object.
		assertNotSame(before, ui());
		assertInstanceOf(HomePrivilegeService.class, privileges());
		assertInstanceOf(XMFreeQuotaUseService.class, ServiceFactory.createService(IQuotaUseService.class));
		// A member login returns 1 and leaves the server's refusal in PersonalAuth's error
		// message.
		assertEquals(1, LoginUtil.loginOnline("13800000000", "x"));
		assertEquals("会员服务器拒绝了本次登录。", PersonalAuth.getErrorMsg());
	}

	@Test
	void windowTitleNamesTheFreeOrMemberVersion() {
		Host.trialLogin();
		assertEquals("云帆计价软件（免费版）", ui().getAppTitle());
		// Setting one mark changes the title; trialLogin is called again at the end so later tests
		// start a fresh session.
		Host.marks(3580);
		assertEquals("云帆计价软件（学生64位版）", ui().getAppTitle());
		Host.trialLogin();
	}

	@Test
	void userQueriesAnswerForTheFreeMember() throws IOException {
		Host.trialLogin();
		HomeUIService ui = ui();
		assertEquals(Map.of("会员名称", "", "会员身份", "免费会员", "剩余天数", "0"), ui.getUserInfo());
		assertFalse(ui.containStatus(35));
		assertFalse(ui.isOffLine());
		// Concatenating the four values checks that all are empty in one assertion; a null among
		// them would appear as the text null.
		assertEquals("", ui.getCurIP() + ui.getAuthCode() + ui.getAuthName() + ui.getAuthTime());
		assertEquals(0, ui.getAuthType());
		// The login style reads OFFLINE while set to true, and it is set back to false at once.
		ui.setLoginStyle(true);
		assertEquals("OFFLINE", ui.getLoginStyle());
		ui.setLoginStyle(false);
		assertEquals("授权信息：学习版", Host.printed(() -> ui.showSoftInfoDialog(Host.window)));
		ui.showNetDogConfig(null);
		ui.doRealAuth();
		assertEquals(WorkbenchGlobalParams.getParams().getRealNamePath("0", ""), Host.openedPage());
		assertEquals("请稍候", Host.answer("提示", OK_LABEL, () -> ui.showMessage("请稍候")));
	}

	@Test
	void privilegeChecksRefuseTheFreeMember() {
		Host.trialLogin();
		HomePrivilegeService privileges = (HomePrivilegeService) privileges();
		assertFalse(privileges.canUse("打印"));
		assertFalse(privileges.canUse("修缮会员"));
		// A function with no registered checker is allowed. canUseStatus with true allows even a
		// refused function, and with false refuses it.
		assertTrue(privileges.canUse("未登记的功能"));
		assertTrue(privileges.canUseStatus("打印", true));
		assertFalse(privileges.canUseStatus("打印", false));
		// Once a checker is registered under 7001, the free member is refused that function.
		privileges.addPrivilegeChecker("测试功能", 7001);
		assertFalse(privileges.canUse("测试功能"));
		assertFalse(privileges.hasOtherMember(35, 3501));
		assertNull(privileges.getDefaultArea());
		assertFalse(privileges.isProjectAccountMember());
		assertFalse(privileges.isOrbUser());
	}

	@Test
	void loginRecordDescribesTheTrialSession() {
		Host.trialLogin();
		IPrivilegeService privileges = privileges();
		LoginInfo info = privileges.genLoginInfo();
		assertEquals("0", info.getKeyId());
		assertEquals("", info.getKeyType());
		assertEquals(new Date(PersonalAuth.getLoginDate()), info.getLoginDate());
		assertEquals("1.0;4.1.5.20260801", info.getVerInfo());
		assertEquals(info.getUseFirstDateTime(), info.getUseLastDateTime());
		assertNull(privileges.getSerialNumber());
		assertEquals("学习版", privileges.getEncSerialNumber("key"));
		// A time just before the login date counts as timed out, and one a minute after it does
		// not.
		assertTrue(privileges.isProjectTimeOut(PersonalAuth.getLoginDate() - 1, 0));
		assertFalse(privileges.isProjectTimeOut(PersonalAuth.getLoginDate() + 60000, 0));
		assertEquals(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), privileges.getMonFileDeadLine("350100"));
	}

	@Test
	void projectAuthorisationAsksTheServerAndFallsBackTo3001() throws IOException {
		Host.trialLogin();
		IPrivilegeService privileges = privileges();
		// While the project server listens on the register URL's port, it answers 2001. After it
		// stops, the same calls fall back to 3001, and registration stays refused either way.
		HttpServer server = ProjectAuthServer.start(URI.create(LoginUtil.getRegisterUrl()).getPort());
		try {
			assertEquals("2001", privileges.registAuthenID("工程一"));
			assertEquals(2001, privileges.canUseBidFunc("AUTH", "工程一"));
			assertFalse(privileges.canRegistAuth("工程一"));
		} finally {
			server.stop(0);
		}
		assertEquals("3001", privileges.registAuthenID("工程一"));
		assertEquals(3001, privileges.canUseBidFunc("AUTH", "工程一"));
		assertFalse(privileges.canRegistAuth("工程一"));
	}

	@Test
	void logoutEndsTheSession() {
		Host.trialLogin();
		assertTrue(privileges().logout());
		assertEquals(0, PersonalAuth.getLoginDate());
	}

	@Test
	void quotaNoticeShowsFromAnyThread() {
		// notifyQuotaUsage is called from a new thread, yet the notice still opens, and its text
		// carries both numbers.
		String text = Host.answer("升级会员", OK_LABEL,
				() -> new Thread(() -> ServiceFactory.createService(IQuotaUseService.class).notifyQuotaUsage(3, 10)).start());
		assertTrue(text.contains("3") && text.contains("10"), text);
	}

	@Test
	void rememberedLoginKeepsThePasswordWithAes() {
		LoginUtil.setRememberedUserName("13800000002");
		LoginUtil.setRememberedPassword("密码pw");
		LoginUtil.setAutoLogin(true);
		LoginUtil.setAutoLoginType("ONLIN_LOGIN_TYPE");
		assertEquals("13800000002", LoginUtil.getRememberedUserName());
		// The stored param differs from the plain password while the getter returns the plain one,
		// so the value is kept encoded and decoded on read.
		assertNotEquals("密码pw", WorkbenchGlobalParams.getParams().getProperty("REMEMBERED_PASSWORD"));
		assertEquals("密码pw", LoginUtil.getRememberedPassword());
		assertTrue(LoginUtil.getAutoLogin());
		// Turning password remembering off makes the remembered password read back as null.
		LoginUtil.setRememberPassword(false);
		assertNull(LoginUtil.getRememberedPassword());
		LoginUtil.setAutoLogin(false);
	}

	@Test
	void registerPageOpensInTheBrowser() throws IOException {
		// register reports success and writes the configured register page to the browser log.
		assertTrue(LoginUtil.register());
		assertEquals(Host.homeConf("REGISTER_URL"), Host.openedPage());
	}
}
