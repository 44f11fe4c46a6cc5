/*
 * Holds login state in static fields and sends online, trial and dongle logins through
 * PersonalAuth and HmLic. Server addresses are read lazily from home.conf in the workbench folder
 * and cached. The login URL is handed to PersonalAuth once, before an online login or a connection
 * test. A successful login passes through decideLoginStatus, which records the user in
 * LoginUserStatus and starts the heartbeat thread. A trial login also starts OnlineLoginDetThread,
 * which an online login attempt stops. The remaining methods read and write user preferences in
 * WorkbenchGlobalParams, and the remembered password is stored AES-encrypted.
 */
package com.drametia.home.util;

import com.drametia.home.HmLic;
import com.drametia.home.PersonalAuth;
import com.drametia.home.ui.DrametiaLoginDialog;
import com.drametia.sec.aes.cipher.AESUtils;
import com.drametia.support.log.HyLogUtil;
import com.drametia.support.tools.DateUtil;
import com.drametia.support.tools.IOUtil;
import com.drametia.support.tools.StringUtil;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.constants.WorkbenchSystemPathInfo;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录管理工具
 *
 */
public class LoginUtil {

	// 配置参数
	private static final String HOME_CONFIG = "home.conf";
	/**
	 * Cached addresses from home.conf; an empty string means not read yet, so each getter reads
	 * the config again until it yields a non-empty value.
	 */
	private static String LOGIN_URL = "";
	private static String REGISTER_URL = "";
	private static String PASSWORD_URL = "";
	private static String MONTHSERVICE_URL = "";
	/**
	 * Upper bound, in days, for showing the expiry hint in getRemainDayInfo.
	 */
	private static final int WARING_LIMIT = 30;
	// 记住密码时使用的加密密钥
	private static final String seed = "<AES_SEED_PLACEHOLDER>";
	/**
	 * Shared cache of home.conf; it counts as loaded only once it holds at least one entry.
	 */
	private static Properties PROPERTIES = new Properties();

	/**
	 * Only the latest runnable is kept; startDetThread stops the previous one before replacing it.
	 */
	private static HeartBeatRefreshThread heartBeatRefreshThread;// 心跳线程
	/**
	 * Set by a trial login and told to stop by an online login attempt.
	 */
	private static OnlineLoginDetThread onlineDetThread; // 在线登录检测
	/**
	 * Guards initURL so PersonalAuth gets its URL once; setUseBackupServer clears it.
	 */
	private static boolean urlInited = false;

	/**
	 * Passes the login URL to PersonalAuth on first use. The flag is set even when no URL is
	 * configured, so an empty config is not read again until setUseBackupServer resets the flag.
	 */
	private static void initURL() {
		if (urlInited) {
			// 已经初始化了则直接退出
			return;
		}

		String url = getLoginUrl();
		if (!StringUtil.isStringEmptyOrNull(url)) {
			PersonalAuth.setURL(url);
		}
		urlInited = true;
	}

	/**
	 * Clears both the cached login URL and the init flag, so the next initURL picks BACKUP_URL or
	 * LOGIN_URL according to the flag stored here.
	 */
	public static void setUseBackupServer(boolean useBakSvr) {
		urlInited = false;
		LOGIN_URL = "";
		WorkbenchGlobalParams.getParams().setBoolParam("HTTP_USE_BACKUPURL", useBakSvr);
	}

	/**
	 * 联网登录
	 * 
	 * @param userName
	 *            用户名或者手机号码
	 * @param password
	 *            密码
	 * @return 0 成功，系统文件不完整时返回 -1
	 */
	public static int loginOnline(String userName, String password) {

		// The stored value is in seconds and defaults to "60" in getLoginTimeOut.
		String loginTimeOut = getLoginTimeOut();
		if (!PersonalAuth.successLoadLib) {
			PersonalAuth.setLastErrorMsg("系统文件不完整，请重新安装软件。");
			return -1;
		} else {

			initURL();

			if (!StringUtil.isStringEmptyOrNull(loginTimeOut)) {
				// A non-numeric stored value makes parseInt throw NumberFormatException out of
				// this method. With the default "60", PersonalAuth gets 60000 ms.
				int time = Integer.parseInt(loginTimeOut);
				// 传给底层的单位是ms 所以界面上设置的时间单位是秒
				// 应此这里需要*1000
				time = time * 1000;
				PersonalAuth.setTimeout(time);
			}
		}
		// Non-zero results are returned unchanged; only 0 goes on to record the user and start the
		// heartbeat.
		int status = PersonalAuth.login(userName, password);
		status = decideLoginStatus(status);

		// Runs whatever the result, so any attempt that gets past the library check ends the
		// background check started by a trial login.
		closeOnlineDetThread();
		return status;
	}

	// 关闭在线检测线程
	private static void closeOnlineDetThread() {
		// Only signals the loop; the thread ends after its current check or sleep.
		if (onlineDetThread != null) {
			onlineDetThread.setWork(false);
		}
	}

	/**
	 * 单机登录.
	 *
	 */
	public static void doTrialLogin() {
		// Status 0 is passed so the trial session takes the same success path, which records the
		// login method as "online" and starts the heartbeat.
		PersonalAuth.trialLogin();
		// 判断登录状态
		decideLoginStatus(0);

		// 开启检测是否网络线程
		startOnlineDetThread();
	}

	/**
	 * 单机登录.
	 *
	 */
	@Deprecated
	public static void doInvalidTrialLogin() {
		// Same as doTrialLogin, except that no online-detection thread is started.
		PersonalAuth.trialLogin();
		// 判断登录状态
		decideLoginStatus(0);
	}

	/**
	 * 判断用户登录结果
	 * 
	 * @param status
	 *            登录返回值
	 * @return status
	 */
	public static int decideLoginStatus(int status) {
		// Only 0 counts as success; any other code is logged and returned unchanged.
		if (status == 0) {
			// PersonalAuth登录成功
			LoginUserStatus.setLoginMethod("online");
			LoginUserStatus.setLoginName(PersonalAuth.getCurUser());
			LoginUserStatus.setLoginID(PersonalAuth.getCurUserID());
			LoginUserStatus.decideUser(status);

			// 根据服务返回的时间设置登录时间，如果服务器返回的时间不对，则设置
			// 本地时间
			long svrTickCount = PersonalAuth.getLoginDate();
			Date svrDate = null;
			// A tick count of 0 or less, or one DateUtil turns into null, falls back to the local
			// clock.
			if (svrTickCount > 0) {
				svrDate = DateUtil.formateDate(svrTickCount);
			}
			if (svrDate == null) {
				svrDate = Calendar.getInstance().getTime();
			}
			LoginUserStatus.setLoginDate(svrDate);

			// startHeartBeat returns true in every case, so a successful status stays 0 here.
			status = startHeartBeat() ? status : -1;
		} else {
			HyLogUtil.logError(DrametiaLoginDialog.class, "登录服务器失败" + ",代码" + status);// $NON-NLS-1$
		}
		return status;
	}

	// start heart beat
	private static boolean startHeartBeat() {

		startDetThread();

		return true;
	}

	// 启动检测线程
	private static void startDetThread() {
		if (heartBeatRefreshThread != null) {
			heartBeatRefreshThread.setWork(false);
		}
		// The heartbeat period comes in minutes, e.g. 5 gives 5 * 60 * 1000 = 300000 ms; the long
		// literals keep the product in long arithmetic.
		long heartBeatTime = PersonalAuth.getHeartBeatTime() * 60L * 1000L;
		// At 0 or less no new thread starts, and the previous one has already been stopped, so no
		// heartbeat runs.
		if (heartBeatTime > 0) {
			// 启动检测线程
			heartBeatRefreshThread = new HeartBeatRefreshThread();
			heartBeatRefreshThread.setHeartBeatTime(heartBeatTime);
			Thread thread = new Thread(heartBeatRefreshThread);
			thread.start();
		}

	}

	// 启动在线检测线程
	private static void startOnlineDetThread() {
		// Each call makes a new runnable; the field keeps only the latest, and an earlier one
		// still running is not stopped here.
		onlineDetThread = new OnlineLoginDetThread();
		Thread thread = new Thread(onlineDetThread);
		thread.start();
	}

	// get login url
	public static String getLoginUrl() {
		// BACKUP_URL or LOGIN_URL is chosen only while the cache is empty, which is why
		// setUseBackupServer clears it.
		if (StringUtil.isStringEmptyOrNull(LOGIN_URL)) {
			LOGIN_URL = isUseBackupServer() ? readConfigUrl("BACKUP_URL") : readConfigUrl("LOGIN_URL");
		}
		return LOGIN_URL;
	}

	// read config url
	private static String readConfigUrl(String property) {
		Properties properties = getProperties();
		// Returns null when the key is absent, which callers check with isStringEmptyOrNull.
		return properties.getProperty(property);
	}

	// get properties
	private static Properties getProperties() {
		// A missing, empty or unreadable file leaves the cache empty, so the next call tries to
		// load it again.
		if (!PROPERTIES.isEmpty()) {
			return PROPERTIES;
		}

		String path = WorkbenchSystemPathInfo.getWorkBenchPath();
		File configFile = new File(path, HOME_CONFIG);
		if (!configFile.exists()) {
			return PROPERTIES;
		}

		Reader reader = null;
		try {
			// 工作空间统一使用utf-8文件编码
			reader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
			PROPERTIES.load(reader);
		} catch (IOException e) {
			// do nothing
		} finally {
			IOUtil.close(reader);
		}

		return PROPERTIES;
	}

	// register
	public static boolean register() {
		// Returns true whether or not a browser page opened; browse errors are swallowed.
		String url = getRegisterUrl();
		// No page opens when home.conf has no REGISTER_URL.
		if (StringUtil.isStringEmptyOrNull(url)) {
			return true;
		}
		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (IOException e) {
			// do nothing
		}
		return true;
	}

	public static String getRegisterUrl() {

		if (StringUtil.isStringEmptyOrNull(REGISTER_URL)) {
			REGISTER_URL = readConfigUrl("REGISTER_URL");
		}
		return REGISTER_URL;
	}

	public static String getMonServiceUrl() {

		if (StringUtil.isStringEmptyOrNull(MONTHSERVICE_URL)) {
			MONTHSERVICE_URL = readConfigUrl("MONTH_URL");
		}
		return MONTHSERVICE_URL;
	}

	/**
	 * 设置"是否记住密码"
	 * 
	 * @param needToRemember
	 */
	public static void setRememberPassword(boolean needToRemember) {
		// Turning the option off also blanks the stored encrypted password.
		WorkbenchGlobalParams.getParams().setProperty("REMEMBER_PASSWARD", //$NON-NLS-1$ 
				String.valueOf(needToRemember));
		if (!needToRemember) {
			WorkbenchGlobalParams.getParams().setProperty("REMEMBERED_PASSWORD", //$NON-NLS-1$ 
					"");
		}
	}

	/**
	 * 获得"是否记住密码"
	 * 
	 * @return
	 */
	public static boolean getRememberPassword() {
		String result = WorkbenchGlobalParams.getParams().getProperty("REMEMBER_PASSWARD");//$NON-NLS-1$ 
		// Boolean.valueOf gives false for a missing value or for any text other than "true",
		// ignoring case.
		return Boolean.valueOf(result);
	}

	/**
	 * 设置"是否自动登录"
	 * 
	 * @param needToAutoLogin
	 */
	public static void setAutoLogin(boolean needToAutoLogin) {
		WorkbenchGlobalParams.getParams().setProperty("AUTO_LOGIN", //$NON-NLS-1$ 
				String.valueOf(needToAutoLogin));
	}

	/**
	 * 获得"是否自动登录"
	 * 
	 * @return
	 */
	public static boolean getAutoLogin() {
		String result = WorkbenchGlobalParams.getParams().getProperty("AUTO_LOGIN");//$NON-NLS-1$
		return Boolean.valueOf(result);
	}

	/**
	 * 设置要记住的"用户名"
	 * 
	 * @param userName
	 */
	public static void setRememberedUserName(String userName) {
		WorkbenchGlobalParams.getParams().setProperty("REMEMBERED_USER_NAME", //$NON-NLS-1$ 
				userName);
	}

	/**
	 * 获得要记住的"用户名"
	 * 
	 * @return
	 */
	public static String getRememberedUserName() {
		return WorkbenchGlobalParams.getParams().getProperty("REMEMBERED_USER_NAME");//$NON-NLS-1$ 
	}

	/**
	 * 设置要记住的"密码"
	 * 
	 * @param password
	 */
	public static void setRememberedPassword(String password) {
		try {
			// Stored encrypted with the fixed seed; if encryption throws, the trace is printed and
			// the previous stored value stays.
			WorkbenchGlobalParams.getParams().setProperty("REMEMBERED_PASSWORD", //$NON-NLS-1$ 
					AESUtils.encrypt(password, seed));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得要记住的"密码"
	 * 
	 * @return
	 */
	public static String getRememberedPassword() {
		// Returns null when nothing is stored or when decryption throws.
		String password = WorkbenchGlobalParams.getParams().getProperty("REMEMBERED_PASSWORD");//$NON-NLS-1$ 
		if (password == null) {
			return null;
		}
		try {
			return AESUtils.decrypt(password, seed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取得会员账号剩余天数提示
	 * 
	 * @return 用户未登录或不在提示范围内时返回空字符串。
	 */
	public static String getRemainDayInfo() {
		if (!LoginUserStatus.judge()) {
			return "";
		}

		// 联网登录用户时
		int remains = getRemains();

		// Only 1 to 30 days gives a hint: 7 shows the message, while 0, negatives and 31 show
		// nothing.
		if (remains > 0 && remains <= WARING_LIMIT) {
			return String.format(" （会员账号还有%d天过期）", remains);
		}

		return "";
	}

	/**
	 * 获得剩余使用天数
	 * 
	 * @return 返回天数
	 */
	private static int getRemains() {
		// The day count comes from the service that matches the recorded login method; any other
		// method counts as 0.
		String method = LoginUserStatus.getLoginMethod();
		if (!LoginUserStatus.judge()) {
			return 0;
		}
		if ("online".equals(method)) {//$NON-NLS-1$
			return PersonalAuth.daysRemain();
		} else if ("netDog".equals(method)) {//$NON-NLS-1$
			return HmLic.daysRemain();
		} else {
			return 0;
		}
	}

	/**
	 * 设置登录超时
	 * 
	 * @param loginTimeOut
	 */
	public static void setLoginTimeOut(String loginTimeOut) {
		WorkbenchGlobalParams.getParams().setProperty("loginTimeOut", //$NON-NLS-1$ 
				loginTimeOut);
	}

	/**
	 * 获得登录超时
	 * 
	 * @return
	 */
	public static String getLoginTimeOut() {
		String time = WorkbenchGlobalParams.getParams().getProperty("loginTimeOut");//$NON-NLS-1$ 
		// Default of 60 seconds when no timeout was saved.
		if (time == null) {
			return "60";
		}
		return time;
	}

	/**
	 * 设置是否使用代理服务器
	 * 
	 * @param useAgent
	 */
	public static void setUseHttpAgent(boolean useAgent) {
		WorkbenchGlobalParams.getParams().setProperty("USE_HTTP_AGENT", //$NON-NLS-1$ 
				String.valueOf(useAgent));
	}

	/**
	 * 获得是否使用代理服务器
	 * 
	 * @return
	 */
	public static boolean getUseHttpAgent() {
		String result = WorkbenchGlobalParams.getParams().getProperty("USE_HTTP_AGENT");//$NON-NLS-1$ 
		return Boolean.valueOf(result);
	}

	/**
	 * 设置代理地址
	 * 
	 * @param address
	 */
	public static void setAgentAddr(String address) {
		WorkbenchGlobalParams.getParams().setProperty("HTTP_AGENT_ADDRESS", //$NON-NLS-1$ 
				address);
	}

	/**
	 * 获得代理地址
	 * 
	 * @return
	 */
	public static String getAgentAddr() {
		return WorkbenchGlobalParams.getParams().getProperty("HTTP_AGENT_ADDRESS");//$NON-NLS-1$ 
	}

	/**
	 * 设置代理端口
	 * 
	 * @param port
	 */
	public static void setAgentPort(String port) {
		WorkbenchGlobalParams.getParams().setProperty("HTTP_AGENT_PORT", //$NON-NLS-1$ 
				port);
	}

	/**
	 * 获得代理端口
	 * 
	 * @return
	 */
	public static String getAgentPort() {
		return WorkbenchGlobalParams.getParams().getProperty("HTTP_AGENT_PORT");//$NON-NLS-1$ 
	}

	/**
	 * 设置代理用户名
	 * 
	 * @param agentUserName
	 */
	public static void setAgentUserName(String agentUserName) {
		WorkbenchGlobalParams.getParams().setProperty("HTTP_AGENT_USER_NAME", //$NON-NLS-1$ 
				agentUserName);

	}

	/**
	 * 获得代理用户名
	 * 
	 * @return
	 */
	public static String getAgentUserName() {
		return WorkbenchGlobalParams.getParams().getProperty("HTTP_AGENT_USER_NAME");//$NON-NLS-1$ 
	}

	/**
	 * 设置代理密码
	 * 
	 * @param password
	 */
	public static void setAgentdPassword(String password) {
		WorkbenchGlobalParams.getParams().setProperty("HTTP_AGENT_PASSWORD", //$NON-NLS-1$ 
				password);

	}

	/**
	 * 获得代理密码
	 * 
	 * @return
	 */
	public static String getAgentPassword() {
		return WorkbenchGlobalParams.getParams().getProperty("HTTP_AGENT_PASSWORD");//$NON-NLS-1$ 
	}

	/**
	 * whether the backup server is used
	 * 
	 * @return
	 */
	public static boolean isUseBackupServer() {
		// Defaults to the main server when the flag was never set.
		return WorkbenchGlobalParams.getParams().getBoolParam("HTTP_USE_BACKUPURL", false);
	}

	/**
	 * open the password url in the browser
	 * 
	 * @return false if no password url is configured
	 */
	public static boolean findPassword() {
		// Returns false only when no PASSWORD_URL is configured; a failed browser launch still
		// returns true.
		String url = getPasswordUrl();
		if (StringUtil.isStringEmptyOrNull(url)) {
			return false;
		}
		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (IOException e) {
			// do nothing
		}
		return true;
	}

	private static String getPasswordUrl() {
		if (StringUtil.isStringEmptyOrNull(PASSWORD_URL)) {
			PASSWORD_URL = readConfigUrl("PASSWORD_URL");
		}
		return PASSWORD_URL;
	}

	/**
	 * 登录加密锁用户
	 * 
	 * @param status
	 * @return 剩余天数
	 */
	public static int loginNetDog(int status) {
		// A positive count marks the user as a dongle user, 0 releases that state through
		// freeNetDogUser, and negative values are returned without touching LoginUserStatus.
		int daysRemain = HmLic.daysRemain();
		if (daysRemain > 0) {
			LoginUserStatus.setLoginMethod("netDog");
			LoginUserStatus.decideUser(status);
			return daysRemain;
		} else if (daysRemain == 0) {
			LoginUserStatus.freeNetDogUser();
			return daysRemain;
		} else {
			return daysRemain;
		}
	}

	/**
	 * A 1 followed by exactly ten digits.
	 */
	private static final Pattern MOBILE_PAT = Pattern.compile("^1\\d{10}$");

	/**
	 * 检查是否是合法的手机号码
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isValideMobileCode(String mobile) {
		if (StringUtil.isStringEmptyOrNull(mobile)) {
			return false;
		}
		if (mobile.length() != 11) {
			return false;
		}
		Matcher matcher = MOBILE_PAT.matcher(mobile);
		return matcher.matches();
	}

	/**
	 * Each failed precondition returns -9 and leaves a message in PersonalAuth's last error; the
	 * register URL has to be set on PersonalAuth before the send call.
	 */
	public static int regSendCheckCode(String mobile) {
		if (!PersonalAuth.successLoadLib) {
			PersonalAuth.setLastErrorMsg("系统文件不完整，请重新安装软件。");
			return -9;
		}
		String url = getRegisterUrl();
		if (StringUtil.isStringEmptyOrNull(url)) {
			PersonalAuth.setLastErrorMsg("注册地址为空");
			return -9;
		}
		PersonalAuth.setRegURL(url);
		// The URL is set before this check, so an invalid number still leaves PersonalAuth pointed
		// at the register URL.
		if (!isValideMobileCode(mobile)) {
			PersonalAuth.setLastErrorMsg("手机号非法");
			return -9;
		}
		return PersonalAuth.regSendMobile(mobile);
	}

	/**
	 * Same checks as regSendCheckCode, but failure is reported as false; the code itself is passed
	 * on unchecked.
	 */
	public static boolean regCheckCodeValide(String checkCode) {
		if (!PersonalAuth.successLoadLib) {
			PersonalAuth.setLastErrorMsg("系统文件不完整，请重新安装软件。");
			return false;
		}
		String url = getRegisterUrl();
		if (StringUtil.isStringEmptyOrNull(url)) {
			PersonalAuth.setLastErrorMsg("注册地址为空");
			return false;
		}
		PersonalAuth.setRegURL(url);

		return PersonalAuth.regCheckCode(checkCode);
	}

	/**
	 * Mobile, password and code are passed on unchecked; only the library and the register URL are
	 * verified here.
	 */
	public static int regUserByMobile(String mobile, String pwd, String checkCode) {
		if (!PersonalAuth.successLoadLib) {
			PersonalAuth.setLastErrorMsg("系统文件不完整，请重新安装软件。");
			return -9;
		}
		String url = getRegisterUrl();
		if (StringUtil.isStringEmptyOrNull(url)) {
			PersonalAuth.setLastErrorMsg("注册地址为空");
			return -9;
		}
		PersonalAuth.setRegURL(url);
		return PersonalAuth.regMobile(mobile, pwd, checkCode, "计价软件");
	}

	/**
	 * 不使用缓存
	 * 
	 * @return
	 */
	public static boolean isOnline() {
		if (!PersonalAuth.successLoadLib) {
			return false;
		}

		// Tests the connection on every call with no cached result; initURL runs first so
		// PersonalAuth has its address.
		initURL();
		return PersonalAuth.testConnect();
	}

	public static void setAutoLoginType(String loginType) {
		WorkbenchGlobalParams.getParams().setProperty("AUTO_LOGIN_TYPE", loginType);
	}

	public static String getAutoLoginType() {
		// Falls back to "ONLIN_LOGIN_TYPE" when no type was saved.
		return WorkbenchGlobalParams.getParams().getProperty("AUTO_LOGIN_TYPE") == null ? "ONLIN_LOGIN_TYPE"
				: WorkbenchGlobalParams.getParams().getProperty("AUTO_LOGIN_TYPE");
	}
}
