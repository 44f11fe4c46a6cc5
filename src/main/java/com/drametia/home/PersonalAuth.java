/*
 * Binds to a native login and authorization library, which loadDll picks as the 64-bit or 32-bit
 * file, and exposes its calls for online login, feature queries, heartbeat, proxy settings,
 * registration and info dialogs. loadDll must run before any native method, and successLoadLib
 * records whether the load happened. A Java-side message set through setLastErrorMsg takes
 * priority over the native error in getErrorMsg and is cleared once it has been read. The Java
 * helpers login, daysRemain, getAllUsers and getAllFeatures fill in version data or run the fixed
 * id arrays through the native queries.
 */
package com.drametia.home;

import com.drametia.atom.constants.application.ApplicationInfo;
import com.drametia.atom.constants.application.VersionInfo;
import com.drametia.support.log.HyLogUtil;
import com.drametia.support.platform.PlatFormUtil;
import com.drametia.support.tools.FileUtil;
import com.drametia.support.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalAuth {

	/**
	 * This guid is sent by login(name, pwd) whenever the application version info is missing or
	 * has an empty guid.
	 */
	private static String GUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * These ids are used by daysRemain and getAllUsers; the set is not the same as the one in
	 * HmLic.
	 */
	private static int[] MARKS = new int[] { 35, 3501, 3502, 3503, 3580, 3521 };

	private static int[] FEATURES = new int[] { 9935, 993501, 993502, 993503, 993504, 993505, 993506, 993507, 993508,
			993509 };

	/**
	 * Set to true only after System.load returns; getErrorMsg reads it to decide whether the
	 * native getLastError may be called.
	 */
	public static boolean successLoadLib = false;

	private static final String Home_DLL_RELATIVE_PATH = "Hymake\\Home\\%s\\HymakeHome.dll";

	private static final String Home_64_DLL_RELATIVE_PATH = "Hymake\\Home\\%s\\HymakeHome64.dll";

	private static final String HOME_FILE_VERSION = "4.1.5";

	/**
	 * Holds a pending message from setLastErrorMsg; getErrorMsg sets it back to null after
	 * returning it.
	 */
	private static String ERROR_MSG = "";

	public static void loadDll() {
		File dll = null;
		String commonFilePath = FileUtil.getCommonFilePath();
		if (PlatFormUtil.isX86_64OS()) {
			dll = new File(commonFilePath, String.format(Home_64_DLL_RELATIVE_PATH, HOME_FILE_VERSION));
		} else {
			dll = new File(commonFilePath, String.format(Home_DLL_RELATIVE_PATH, HOME_FILE_VERSION));
		}
		// When the file is missing, only an error is logged, so successLoadLib stays false and
		// later native calls fail with UnsatisfiedLinkError.
		if (FileUtil.fileExist(dll)) {
			System.load(dll.getPath());
			successLoadLib = true;
		} else {
			HyLogUtil.logError("dll不存在" + dll.getPath());
		}

	}

	// 设置错误信息

	public static void setLastErrorMsg(String msg) {
		ERROR_MSG = msg;
	}

	/**
	 * Public wrapper for the private native heartbeat; per its comment, 0 means success, -1 means
	 * failure with automatic logout, and other values give the count of online sub-users.
	 */
	public static int refHeartBeat() {
		return refreshHeartBeat();
	}

	// 获得错误信息

	public static String getErrorMsg() {
		// An empty or null field means no Java-side message is pending; the native error is then
		// used if the library loaded, and otherwise a fixed message asking the user to contact
		// support.
		if (StringUtil.isStringEmptyOrNull(ERROR_MSG)) {
			if (successLoadLib) {
				return getLastError();
			} else {
				return "登录服务启动失败，请与星辰客服人员联系。";
			}
		}
		String msg = ERROR_MSG;
		// Clearing the field makes the next call fall back to the native error; e.g. after
		// setLastErrorMsg("x"), the first call returns "x" and the second asks the library.
		ERROR_MSG = null;
		return msg;
	}

	// 设置登录地址

	public static native void setURL(String url);

	// 登录，0表示成功

	public static native int login(String name, String pwd, String guid, String version);

	// 退出登录

	public static native void logout();

	// 查询数值类型授权数

	public static native int queryFeature(int a_ID);

	// 获取错误信息

	private static native String getLastError();

	// 获取登录日期

	public static native long getLoginDate();

	// 刷新心跳包(如果返回0表示成功，-1表示失败，返回失败会自动退出登录，其他返回值表示在线子用户数)

	private static native int refreshHeartBeat();

	public static native long getHeartBeatTime();

	// 获取地理标注有效期

	public static native String getValidMonMonth(String url, String code);

	// 查询登录功能还剩余多少天

	public static native int queryFeatures(int[] idList);

	// 获取当前登录用户ID

	public static native long getCurUserID();

	// 获取当前登录用户

	public static native String getCurUser();

	// 获取当前用户登录IP

	public static native String getCurIP();

	// 获得当前用户登录Token

	public static native String getCurToken();

	// 网络的代理设置

	public static native void enableHttpProxy(String host, String port, String user, int type);

	public static native void disableHttpProxy();

	// 注册设置URL

	public static native void setRegURL(String url);

	// 发送手机验证号

	public static native int regSendMobile(String mobile);

	// 检查验证码

	public static native boolean regCheckCode(String verifyNo);

	// 注册

	public static native int regMobile(String mobile, String manager, String pwd, String code);

	public static int login(String name, String pwd) {

		// If no version data is found, an empty version string and the GUID fallback are sent to
		// the native login.
		VersionInfo oVersionInfo = ApplicationInfo.fetchAppVersoin(PlatFormUtil.getWorkBenchPath());

		String version = oVersionInfo == null ? "" : oVersionInfo.getSimpleVersion();
		String guid = (oVersionInfo == null || StringUtil.isStringEmptyOrNull(oVersionInfo.getGuid())) ? GUID
				: oVersionInfo.getGuid();

		return login(name, pwd, guid, version);

	}

	public static int daysRemain() {

		// Passes the whole MARKS array in one native call, which per its comment returns the days
		// left on the login feature.
		return queryFeatures(MARKS);
	}

	// 显示认证踢出用户窗口(返回true表示踢出用户成功，返回false表示没有踢出用户)

	public static native boolean showKickUser(long a_Handle);

	public static List<Integer> getAllUsers() {
		List<Integer> id_list = new ArrayList<Integer>();

		for (int i : MARKS) {
			int n = queryFeature(i);
			// Keeps only ids with a positive count, in array order; zero and negative counts are
			// dropped.
			if (n > 0) {
				id_list.add(i);
			}
		}

		return id_list;

	}

	public static List<Integer> getAllFeatures() {
		List<Integer> id_list = new ArrayList<Integer>();

		// Applies the same positive-count filter to the FEATURES ids.
		for (int i : FEATURES) {
			int n = queryFeature(i);
			if (n > 0) {
				id_list.add(i);
			}
		}

		return id_list;

	}

	// 网络超时

	public static native void setTimeout(int seconds);

	// 测试网络是否畅通(true表示能连通，false表示不能连通)

	public static native boolean testConnect();

	// 试用登录

	public static native void trialLogin();

	public static native int getAuthType();

	public static native String getAuthCode();

	public static native String getAuthName();

	public static native String getAuthTime();

	public static native void showOnlineInfo(long hParent, String title);

	public static native void showOfflineInfo(long hParent, String title, String code, int level, String no, String ip,
			String date, String remark);

}
