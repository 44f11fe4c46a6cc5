/*
 * Supplies the workbench's account-related UI services: login, window title, user info, the
 * software-info dialog and the auth details. After the login dialog succeeds, showLogin registers
 * the privilege supports and notifies them, then queues logging setup and a possible upgrade
 * prompt on the UI thread. Most other methods branch on LoginUserStatus.getLoginMethod(): "online"
 * reads from PersonalAuth, and "netDog" reads from HmLic or gives fixed values. The title methods
 * write into the shared static ApplicationInfo.ApplicationName, and two lookup maps filled in the
 * constructor turn feature numbers into display labels.
 */
package com.drametia.home.service.impl;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.constants.application.ApplicationInfo;
import com.drametia.atom.systemparam.GlobalParams;
import com.drametia.basic.ui.util.DialogAssistant;
import com.drametia.home.HmLic;
import com.drametia.home.PersonalAuth;
import com.drametia.home.ui.DrametiaLoginDialog;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.home.util.LoginUtil;
import com.drametia.logservice.AliLogService;
import com.drametia.support.platform.PlatFormUtil;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.StringUtil;
import com.drametia.workbench.commui.authority.FreeUserUpgrade;
import com.drametia.workbench.commui.extend.BaseUIFuncExtendUtil;
import com.drametia.workbench.commui.extend.PrivilegeSupportManager;
import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.inf.IPrivilegeService;
import com.drametia.workbench.extend.inf.IPrivilegeSupport;
import com.drametia.workbench.extend.inf.IUIService;
import com.drametia.workbench.extend.security.protect.LoginAuthManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HomeUIService implements IUIService {

	/**
	 * 会员特性映射 K：特性数字；V:会员名称
	 */
	private Map<Integer, String> verMap = CollectionUtil.createMap();

	/**
	 * Maps each feature number to the identity label used by getStatus/genStatus; it has labels
	 * for 3521, 3560, 3580 and 3590, which verMap lacks, so the netDog feature list skips those
	 * numbers.
	 */
	private Map<Integer, String> statusMap;

	public HomeUIService() {
		verMap.put(35, "福建全省会员");
		verMap.put(3501, "福建会员(不含厦门)");
		verMap.put(3502, "厦门会员");
		verMap.put(3503, "投标会员");
		verMap.put(3599, "福建教学版");
		verMap.put(3598, "福建教学免费版");
		verMap.put(3599, "福建教学版");

		statusMap = CollectionUtil.createMap();
		statusMap.put(35, "福建全省");
		statusMap.put(3521, "进度结算");
		statusMap.put(3501, "福建");
		statusMap.put(3502, "厦门");
		statusMap.put(3503, "投标版");
		statusMap.put(3580, "学生版");
		statusMap.put(3560, "厦门审核版");
		statusMap.put(3590, "审核版");
		statusMap.put(3599, "福建教学版");
		statusMap.put(3598, "福建教学免费版");
	}

	@Override
	public boolean showLogin(Shell shell, boolean isChangeAccount, boolean isAutoLogin) {
		// Returns true only when the dialog closes with OK; on failure nothing is registered or
		// logged.
		DrametiaLoginDialog loginDialog = new DrametiaLoginDialog(shell, isChangeAccount, isAutoLogin);
		boolean login = loginDialog.open() == Window.OK;
		if (login) {
			if (isChangeAccount) {
				AliLogService.getLogInstance().addLogOutLog();
			}
			Collection<IPrivilegeSupport> supports = BaseUIFuncExtendUtil.getIPrivilegeSupports();
			if (!CollectionUtil.isEmpty(supports)) {
				for (IPrivilegeSupport support : supports) {
					PrivilegeSupportManager.getInstance().addSupport(support);
				}
				// 通知各个模块刷新
				PrivilegeSupportManager.getInstance().notifySupport();
			}
			// Queued with asyncExec, so it runs after showLogin has returned; initializeLog runs
			// first so the login entry is written after the log user is set, or after the log
			// service is disabled for netDog.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					IPrivilegeService service = ServiceFactory.createService(IPrivilegeService.class);
					initializeLog();
					AliLogService.getLogInstance().addLoginLog(ApplicationInfo.getLoginVerInfo());
					// Project-account members and Orb users never see the upgrade prompt; any
					// other user without CAN_USE_FUNC gets it on the login shell.
					if (service.isProjectAccountMember()) {
						return;
					}
					if (service.isOrbUser()) {
						return;
					}
					if (!service.canUse("CAN_USE_FUNC")) {
						FreeUserUpgrade.showLogin(shell);
					}
				}
			});

		}
		return login;
	}

	public String getAppTitle() {
		// Resetting to the base name on each call keeps the suffixes added below from piling up on
		// a title built earlier.
		ApplicationInfo.ApplicationName = "云帆计价软件";
		if (!LoginUserStatus.judge()) {
			fillFreeMemberVersionTitle();
		} else {
			fillMemberVersionTitle();
		}
		// The remaining-days text is appended last, after any 64-bit marker.
		ApplicationInfo.ApplicationName = ApplicationInfo.ApplicationName + LoginUtil.getRemainDayInfo();
		return ApplicationInfo.ApplicationName;

	}

	/**
	 * 填充会员版本标题题
	 */
	private void fillMemberVersionTitle() {
		// Compares the digits of getFirst() as characters, so a first value of 3599 or 3598 picks
		// a teaching title; the branches run in order, so the ERP and review checks are reached
		// only when neither teaching value is first.
		if (Arrays.equals(new char[] { '3', '5', '9', '9' }, String.valueOf(LoginUserStatus.getFirst()).toCharArray())) {
			ApplicationInfo.ApplicationName = "云帆计价软件（福建教学版）";
		} else if (Arrays.equals(new char[] { '3', '5', '9', '8' },
				String.valueOf(LoginUserStatus.getFirst()).toCharArray())) {
			ApplicationInfo.ApplicationName = "云帆计价软件（福建教学免费版）";
		} else if (GlobalParams.isErpEnable()) {
			ApplicationInfo.ApplicationName = "云帆计价软件（华宇建设专用版本）";
		} else if (LoginUserStatus.queryExtFeatures(3560) > 0) { // 厦门审核版
			ApplicationInfo.ApplicationName = "云帆计价软件（厦门审核版）";
		} else if (LoginUserStatus.queryExtFeatures(3590) > 0) {// 审核
			ApplicationInfo.ApplicationName = "云帆计价软件（审核版）";
		} else {
			// Falls back to the full users list: a sole 3580 gives the student title, and 3598
			// wins over 3599; if nothing matches, the base name set by getAppTitle stays.
			List<Integer> users = LoginUserStatus.getUsers();
			if (users.size() == 1 && users.contains(3580)) {
				ApplicationInfo.ApplicationName = "云帆计价软件（学生版）";
			} else {
				if (users.contains(3598)) {
					ApplicationInfo.ApplicationName = "云帆计价软件（福建教学免费版）";
				} else if (users.contains(3599)) {
					ApplicationInfo.ApplicationName = "云帆计价软件（福建教学版）";
				}
			}
		}

		// For example "（审核版）" becomes "（审核64位版）", while a title with no "版）", such as the bare
		// base name, gets "(64位版)" appended.
		if (PlatFormUtil.isX86_64OS()) {
			if (ApplicationInfo.ApplicationName.contains("版）")) {
				ApplicationInfo.ApplicationName = ApplicationInfo.ApplicationName.replace("版）", "64位版）");
			} else {
				ApplicationInfo.ApplicationName += "(64位版)";
			}
		}
	}

	/**
	 * 填充非会员版本标题
	 */
	private void fillFreeMemberVersionTitle() {
		if (WorkbenchGlobalParams.isErpEnable()) {
			ApplicationInfo.ApplicationName = "云帆计价软件（华宇建设专用版本）（免费版）";
		} else {
			ApplicationInfo.ApplicationName = "云帆计价软件（免费版）";
		}
	}

	@Override
	public void showSoftInfoDialog(Shell shell) {
		// The native shell handle parents the PersonalAuth dialogs; a login method other than
		// online or netDog shows nothing.
		long handle = shell.handle;
		IPrivilegeService pService = ServiceFactory.createService(IPrivilegeService.class);
		String type = LoginUserStatus.getLoginMethod();
		if ("online".equals(type)) {
			PersonalAuth.showOnlineInfo(handle, pService.getEncSerialNumber(""));
			return;
		} else if ("netDog".equals(type)) {
			PersonalAuth.showOfflineInfo(handle, pService.getSerialNumber(), pService.getEncSerialNumber(""),
					getAuthType(), getAuthCode(), getAuthName(), getAuthTime(), getNetDogFeatures());
			return;
		}

	}

	@Override
	public Map<String, String> getUserInfo() {
		// Keys are display labels; the map is empty when the login method is neither online nor
		// netDog.
		Map<String, String> map = new HashMap<>();
		String type = LoginUserStatus.getLoginMethod();
		if ("online".equals(type)) {
			map.put("会员名称", PersonalAuth.getCurUser());
			String status = getStatus();
			map.put("会员身份", status);
			map.put("剩余天数", String.valueOf(PersonalAuth.daysRemain()));
		} else if ("netDog".equals(type)) {
			map.put("会员名称", HmLic.getDeviceNo());
			map.put("会员身份", "hasp用户");
		}
		return map;
	}

	/**
	 * Only online logins are checked against the users list; every other login method returns true
	 * for any mark.
	 */
	public boolean containStatus(Integer mark) {
		String type = LoginUserStatus.getLoginMethod();
		if ("online".equals(type)) {
			List<Integer> users = LoginUserStatus.getUsers();
			if (CollectionUtil.isEmpty(users)) {
				return false;
			}
			return users.contains(mark);
		}
		return true;
	}

	/**
	 * 获取网络锁身份信息
	 */
	private String getNetDogFeatures() {
		// Builds semicolon-separated entries of "name,days,网络锁". For example, 3501 with 30 days
		// and 3502 with 10 days gives two entries plus "模拟清单会员,30,网络锁", and the final ';' is then
		// trimmed.
		StringBuilder builder = new StringBuilder();
		int temporaryMaxDay = 0;
		boolean hasSL = false;
		List<Integer> users = HmLic.getUsers();
		// When LoginUserStatus has no users, the method returns "免费会员,无限制," at once, so the
		// trailing-separator trim below never runs; otherwise it iterates HmLic's users.
		if (CollectionUtil.isEmpty(LoginUserStatus.getUsers())) {
			builder.append("免费会员").append(',');
			builder.append("无限制").append(',');
			return builder.toString();
		} else {
			for (Integer userID : users) {
				if (userID == null) {
					continue;
				}
				// Numbers with no verMap name are skipped before any check below, so they add
				// nothing to the days maximum or to hasSL.
				String name = verMap.get(userID);
				if (StringUtil.isStringEmptyOrNull(name)) {
					continue;
				}
				builder.append(name).append(',');
				int remainDay = HmLic.queryFeature(userID);
				if (35 == userID || 3501 == userID || 3502 == userID || 3503 == userID) {
					if (remainDay > temporaryMaxDay) {
						temporaryMaxDay = remainDay;
					}
				}
				if (4003 == userID) {
					hasSL = true;
				}
				// A remaining-day count of 18250 or more prints as 无限制, and zero or a negative
				// count prints as 0.
				if (remainDay >= 18250) {
					builder.append("无限制").append(',').append("网络锁");
				} else if (remainDay > 0) {
					builder.append(remainDay).append(',').append("网络锁");
				} else {
					builder.append(0).append(',').append("网络锁");
				}
				builder.append(';');
			}
			// Adds one extra entry carrying the largest remaining days among 35/3501/3502/3503,
			// unless 4003 was seen.
			if (!hasSL && temporaryMaxDay > 0) {
				builder.append("模拟清单会员").append(',');
				builder.append(temporaryMaxDay).append(',').append("网络锁").append(';');
			}
		}
		// 去掉末尾的分隔符
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * 获取用户状态
	 */
	private String getStatus() {
		List<Integer> users = LoginUserStatus.getUsers();
		return genStatus(users);
	}

	/**
	 * 解析用户身份
	 * 
	 * @param users
	 */
	private String genStatus(List<Integer> users) {
		// An empty list gives "免费会员", and a sole 3580 gives its label without the "会员" suffix.
		// Otherwise labels are slash-joined and "会员" is added, e.g. [3501, 3502] gives "福建/厦门会员";
		// if no number has a label, an empty string comes back with no suffix.
		StringBuilder builder = new StringBuilder();
		if (CollectionUtil.isEmpty(LoginUserStatus.getUsers())) {
			builder.append("免费");
		} else {
			// 仅有学生版时直接返回
			if (isEducation(users, builder)) {
				return builder.toString();
			}
			getStatus(builder, users);
		}
		if (StringUtil.isStringEmptyOrNull(builder.toString())) {
			return builder.toString();
		}
		builder.append("会员");
		return builder.toString();
	}

	private void getStatus(StringBuilder builder, List<Integer> users) {
		int i = 0;
		// Unknown numbers are skipped without advancing i, so a slash goes only between labels
		// that were actually appended.
		for (Integer userID : users) {
			String status = statusMap.get(userID);
			if (StringUtil.isStringEmptyOrNull(status)) {
				continue;
			}
			if (i != 0) {
				builder.append("/");
			}
			builder.append(status);
			i++;
		}
	}

	/**
	 * 仅有学生版时追加学生版身份名称
	 * 
	 * @param users
	 * @param builder
	 */
	private boolean isEducation(List<Integer> users, StringBuilder builder) {

		if (users.size() == 1 && users.contains(3580)) {
			builder.append(statusMap.get(3580));
			return true;
		}
		return false;
	}

	public void showNetDogConfig(Shell shell) {
		// The restart notice appears only when HmLic.showConfig reports true; a null shell does
		// nothing.
		if (shell != null && HmLic.showConfig(shell.handle)) {
			WorkbenchDialogAssistant.openInfomation("保存完毕，需要重启才生效。");
		}
	}

	public String getLoginStyle() {
		return LoginAuthManager.getLOGIN_STYLE();
	}

	@Override
	public String getCurToken() {
		return PersonalAuth.getCurToken();
	}

	@Override
	public String getCurUserID() {
		// Concatenating with "" turns the ID into a String.
		return PersonalAuth.getCurUserID() + "";
	}

	public void setLoginStyle(boolean offLine) {
		LoginAuthManager.setOfflineFirst(offLine);
	}

	/**
	 * 登录后设置日志系统的当前用户信息
	 */
	private void initializeLog() {
		// 在线登录
		if ("online".equals(LoginUserStatus.getLoginMethod())) {
			// Online logins tag the log service with serial number, status text, IP and user name,
			// while netDog logins switch the log service off through its static setter.
			AliLogService.getLogInstance().setCurUser(LoginUserStatus.getSerialNumber(), getStatus(),
					PersonalAuth.getCurIP(), PersonalAuth.getCurUser());
		} else if ("netDog".equals(LoginUserStatus.getLoginMethod())) {
			// 网络锁不记录日志
			AliLogService.setEnable(false);
		}
	}

	public String getCurIP() {
		String type = LoginUserStatus.getLoginMethod();
		// 在线登录
		if ("online".equals(type)) {
			return PersonalAuth.getCurIP();
		}
		return "";
	}

	/**
	 * These auth getters return PersonalAuth values only for online logins; netDog and unknown
	 * methods get 0 or an empty string.
	 */
	public int getAuthType() {
		String type = LoginUserStatus.getLoginMethod();
		// 在线登录
		if ("online".equals(type)) {
			return PersonalAuth.getAuthType();
		} else if ("netDog".equals(type)) {
			// 网络锁
			return 0;
		}
		return 0;
	}

	@Override
	public String getAuthCode() {
		String type = LoginUserStatus.getLoginMethod();
		// 在线登录
		if ("online".equals(type)) {
			return PersonalAuth.getAuthCode();
		} else if ("netDog".equals(type)) {
			// 网络锁
			return "";
		}
		return "";
	}

	public String getAuthName() {
		String type = LoginUserStatus.getLoginMethod();
		// 在线登录
		if ("online".equals(type)) {
			return PersonalAuth.getAuthName();
		} else if ("netDog".equals(type)) {
			// 网络锁
			return "";
		}
		return "";
	}

	public String getAuthTime() {
		String type = LoginUserStatus.getLoginMethod();
		// 在线登录
		if ("online".equals(type)) {
			return PersonalAuth.getAuthTime();
		} else if ("netDog".equals(type)) {
			// 网络锁
			return "";
		}
		return "";
	}

	@Override
	public void doRealAuth() {
		// The service comes from ServiceFactory rather than this instance, so the uid and token
		// come from whichever implementation the factory returns; the built URL is handed to the
		// platform's default program.
		IUIService service = ServiceFactory.createService(IUIService.class);
		String uid = service.getCurUserID();
		String token = service.getCurToken();
		String url = WorkbenchGlobalParams.getParams().getRealNamePath(uid, token);
		Program.launch(url);
	}

	public void showMessage(String message) {
		DialogAssistant.openInfomation(message);
	}

	public boolean isOffLine() {
		String type = LoginUserStatus.getLoginMethod();
		// Any login method other than "online", including null, counts as offline.
		if (!"online".equals(type)) {
			return true;
		} else {
			return false;
		}
	}
}
