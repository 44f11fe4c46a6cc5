/*
 * Answers the workbench's privilege questions using three lookups built in the constructor: a set
 * of function names checked through FunctionStatus, a map from edition or membership names to
 * feature ids checked through LoginUserStatus, and a map from user ids to region names. Login,
 * logout and account queries are delegated to LoginUtil, LoginUserStatus, PersonalAuth and
 * ProjectAccountService. The project-account methods fetch the current user id and token from the
 * native library on every call. A key found in neither lookup is treated as allowed.
 */
package com.drametia.home.service.impl;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.constants.application.ApplicationInfo;
import com.drametia.home.PersonalAuth;
import com.drametia.home.util.FunctionStatus;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.home.util.LoginUtil;
import com.drametia.sec.aes.cipher.Base64Utils;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.DateUtil;
import com.drametia.support.tools.StringUtil;
import com.drametia.support.tuple.Tuple;
import com.drametia.workbench.extend.inf.IAfterLogineShow;
import com.drametia.workbench.extend.inf.IPrivilegeService;
import com.drametia.workbench.extend.security.protect.LoginInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomePrivilegeService implements IPrivilegeService {

	/**
	 * 功能权限检测
	 */
	private Set<String> functionSet;

	/**
	 * 版本权限检测
	 */
	private Map<String, Integer> extFeatures;

	/**
	 * Any user id mapped to null makes getDefaultArea return null; only two ids carry a region
	 * name.
	 */
	private Map<Integer, String> areaMap = new HashMap<Integer, String>();

	public HomePrivilegeService() {

		areaMap.put(35, null);
		areaMap.put(3580, null);
		areaMap.put(3598, null);
		areaMap.put(3599, null);
		areaMap.put(3501, "福建");
		areaMap.put(3502, "厦门");
		areaMap.put(3503, null);// 一键调标

		// These names are checked through FunctionStatus and take precedence over extFeatures in
		// canUse; a key matches only if the strings are exactly equal.
		functionSet = CollectionUtil.createSet("导出业绩备案", "设置工程权限", " 导出XML招标清单", "导出XML招标控制价", "导出ZB招标文件",
				"导出XML投标报价", "导出TB投标文件", "导出经济指标excel", "打印", "导出报表excel", "导出pdf", "导出电子招标", "自动套定额", "旧定额",
				"导入单价分析表", "清单组价", "打印TB文件", "CAN_USE_FUNC", "比对工程");

		extFeatures = new HashMap<String, Integer>();

		extFeatures.put("厦门审核版", 3560);

		extFeatures.put("审核版", 3590);

		extFeatures.put("排水管道检测与非开挖修复工程2020", 500);

		extFeatures.put("修缮会员", 4001);

		extFeatures.put("造价通会员", 4002);

		extFeatures.put("一键调标", 3503);

		extFeatures.put("龙岩结算会员", 10597);

		extFeatures.put("模拟清单会员", 4003);

		extFeatures.put("在线企业清单", 3596);

		extFeatures.put("福建查价会员", 9635);
		extFeatures.put("海南查价会员", 9646);
		extFeatures.put("江苏查价会员", 9632);

	}

	/**
	 * 加入功能权限判断
	 * 
	 * @param id
	 */
	public void addPrivilegeChecker(String key, int id) {

		// Creates the map if it does not exist; an existing key keeps its first id, so a duplicate
		// registration is ignored.
		if (extFeatures == null) {

			extFeatures = new HashMap<String, Integer>();
		}
		if (extFeatures.containsKey(key)) {

			return;
		}

		extFeatures.put(key, id);

	}

	@Override
	public int login(String userName, String password) {

		return LoginUtil.loginOnline(userName, password);

	}

	@Override
	public boolean logout() {
		// Only an online login calls the native logout; any other login method just reports
		// success.
		if ("online".equals(LoginUserStatus.getLoginMethod())) {
			PersonalAuth.logout();
		}

		return true;
	}

	@Override
	public boolean canUse(String key) {
		// Defaults to true, so a key found in neither the function set nor extFeatures is allowed.
		boolean status = true;

		if (functionSet.contains(key)) {
			status = FunctionStatus.canUse(key);
		} else if (extFeatures.containsKey(key)) {
			Integer id = extFeatures.get(key);
			// The feature is granted only when its queried count is positive; a count of 0 or
			// below denies it.
			status = (LoginUserStatus.queryExtFeatures(id) > 0) ? true : false;
		}

		return status;
	}

	@Override
	public boolean canUseStatus(String key, boolean isFree) {
		if (isFree) {
			// For free functions, a user who is not logged in is allowed; a logged-in user goes
			// through the same checks as canUse.
			if (!LoginUserStatus.judge()) {// 如果未登录，返回true
				return true;
			}
		}
		boolean status = true;

		if (functionSet.contains(key)) {
			status = FunctionStatus.canUse(key);
		} else if (extFeatures.containsKey(key)) {
			Integer id = extFeatures.get(key);
			status = (LoginUserStatus.queryExtFeatures(id) > 0) ? true : false;
		}

		return status;
	}

	@Override
	public String getDefaultArea() {
		List<Integer> users = LoginUserStatus.getUsers();
		// Null means not logged in; an empty list instead reaches the size check below and also
		// returns null.
		if (users == null) {// 未登陆，不需要判断
			return null;
		}
		List<String> areas = new ArrayList<String>();

		// E.g. users [3501, 12] give only 福建, because 12 is not in areaMap and is skipped; users
		// [3501, 3502] collect two regions and so return null.
		for (int a_ID : users) {
			if (!areaMap.containsKey(a_ID)) {
				continue;
			}
			String area = areaMap.get(a_ID);

			// An id mapped to null ends the search with null at once, even if a region was already
			// collected.
			if (area == null) {
				return area;
			}

			areas.add(area);
		}
		// 符合条件的地域不是恰好一个时，返回null
		if (areas.size() != 1) {
			return null;
		}
		return areas.get(0);
	}

	@Override
	public LoginInfo genLoginInfo() {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setKeyId(LoginUserStatus.getInfo());
		loginInfo.setKeyType(LoginUserStatus.getUserDesc());

		java.util.Date loginDate = LoginUserStatus.getlogindate();
		// Uses the current time when no login date is known.
		if (loginDate == null) {
			loginDate = Calendar.getInstance().getTime();
		}

		loginInfo.setLoginDate(loginDate);

		// The version info is the application's login version string, prefixed with 1.0 and a
		// semicolon.
		loginInfo.setVerInfo("1.0;" + ApplicationInfo.getLoginVerInfo());
		java.util.Date curData = new java.util.Date();
		loginInfo.setUseFirstDateTime(curData);
		loginInfo.setUseLastDateTime(curData);
		return loginInfo;
	}

	@Override
	public String getMonFileDeadLine(String code) {
		String date = PersonalAuth.getValidMonMonth(LoginUtil.getMonServiceUrl(), code);

		// Any reply that is empty or not exactly six characters yields today's date; a
		// six-character reply is parsed as yyyyMM and reformatted as yyyy-MM-dd.
		if (StringUtil.isStringEmptyOrNull(date) || date.length() != 6) {
			date = DateUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd");
		} else {

			java.util.Date dd = DateUtil.formatDate(date, "yyyyMM");

			date = DateUtil.formatDate(dd, "yyyy-MM-dd");

		}

		return date;
	}

	@Override
	public boolean isProjectTimeOut(long startTime, long currentTime) {
		return LoginUserStatus.isTimeOut(startTime, currentTime);
	}

	@Override
	public String getSerialNumber() {
		return LoginUserStatus.getSerialNumber();
	}

	@Override
	public String getEncSerialNumber(String privateKey) {
		String number = getSerialNumber();

		// An empty serial number returns a fixed edition label instead of an encoding; if encoding
		// throws, the raw number is returned.
		if (StringUtil.isStringEmptyOrNull(number)) {
			return "学习版";
		}

		try {
			return Base64Utils.encodeStr(number);
		} catch (Exception e) {

			return number;
		}
	}

	@Override
	public boolean hasOtherMember(Integer... ids) {
		List<Integer> users = LoginUserStatus.getUsers();
		// Returns false when the user has no ids or the id array is null; otherwise returns true
		// when any given id is among the user's ids.
		if (CollectionUtil.isEmpty(users)) {
			return false;
		}

		if (ids == null) {
			return false;
		}

		boolean result = false;

		for (Integer id : ids) {

			result = result || users.contains(id);
		}

		return result;
	}

	@Override
	public String registAuthenID(String projectName) {

		long uid = PersonalAuth.getCurUserID();

		String token = PersonalAuth.getCurToken();

		return ProjectAccountService.registAuthenID(uid, token, projectName);

	}

	@Override
	public int canUseBidFunc(String authenID, String projectName) {
		long uid = PersonalAuth.getCurUserID();

		String token = PersonalAuth.getCurToken();

		return ProjectAccountService.canUseBidFunc(uid, token, authenID, projectName);
	}

	@Override
	public boolean isProjectAccountMember() {
		IAfterLogineShow memberDetail = (IAfterLogineShow) ServiceFactory.createService(IAfterLogineShow.class);
		// Requires both a bid member type from the after-login service and the 龙岩结算会员 feature,
		// checked through the extFeatures path of canUse.
		if (memberDetail.isBidMemberType() && canUse("龙岩结算会员")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canRegistAuth(String projectName) {
		long uid = PersonalAuth.getCurUserID();

		String token = PersonalAuth.getCurToken();

		Tuple<Integer, Integer> tuple = ProjectAccountService.getAuthCount(uid, token, projectName);

		// Only the right value of the count tuple matters: null or zero means registration is not
		// possible, and the left value is not read here.
		if (tuple.right() == null || ((Integer) tuple.right()).intValue() == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String getErrorMsg() {
		return PersonalAuth.getErrorMsg();
	}

	@Override
	public boolean isOrbUser() {
		return false;
	}

}
