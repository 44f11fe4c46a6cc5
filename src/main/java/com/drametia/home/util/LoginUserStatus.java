/*
 * Holds the login session in static fields shared across the process: the login method
 * (ONLINE_METHOD or NETDOG_METHOD), name, id, date, a status code, and the user marks and
 * features. decideUser fills marks and features from PersonalAuth or HmLic according to
 * LOGIN_METHOD, so setLoginMethod must be called before it. The feature, info, timeout and serial
 * queries also branch on the method to pick their source.
 */
package com.drametia.home.util;

import com.drametia.home.HmLic;
import com.drametia.home.PersonalAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginUserStatus {
	
    private static int USER_STATUS = -1;
    private static String LOGIN_METHOD;   //本机登录在线版还是网络狗版
    
	private static String LOGIN_NAME;
	private static long LOGIN_ID;       //登录的ID
	private static Date LOGIN_DATE;    //登录日期
	
	public static final String ONLINE_METHOD = "online" ;
	public static final String NETDOG_METHOD = "netDog" ;
	
	private static final List<Integer> USER_MARKS = new ArrayList<>();
	private static final List<Integer> USER_FEATURES = new  ArrayList<>(); //增值功能
	/**
	 * @return the loginName
	 */
	public static String getLoginName() {
		return LOGIN_NAME;
	}
	/**
	 * @param loginName the loginName to set
	 */
	public static void setLoginName(String loginName) {
		LoginUserStatus.LOGIN_NAME = loginName;
	}
	/**
	 * @return the loginID
	 */
	public static long getLoginID() {
		return LOGIN_ID;
	}
	/**
	 * @param lOGIN_ID the loginID to set
	 */
	public static void setLoginID(long lOGIN_ID) {
		LOGIN_ID = lOGIN_ID;
	}
	/**
	 * @return the logindate
	 */
	public static Date getlogindate() {
		return LOGIN_DATE;
	}
	/**
	 * @param login_date the LOGIN_DATE to set
	 */
	public static void setLoginDate(Date login_date) {
		LOGIN_DATE = login_date;
	}
	/**
	 * @return the loginMethod
	 */
	public static String getLoginMethod() {
		return LOGIN_METHOD;
	}
	/**
	 * @param loginMethod the loginMethod to set
	 */
	public static void setLoginMethod(String loginMethod) {
		LOGIN_METHOD = loginMethod;
	}
	
	
	/**
	 * Joins the marks with commas, e.g. [35, 3521] gives "35,3521"; no marks gives "".
	 */
	public static String getUserDesc() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for(int mark :USER_MARKS) {
			if (count !=0) {
				sb.append(",") ;
			}
			count++;
			sb.append(mark);
		}
		return sb.toString();
	}
	
	/**
	 * Both lists are cleared first, so any nonzero status leaves them empty. Status 0 fills marks
	 * from the source matching LOGIN_METHOD, and features only when online. An unset or unknown
	 * method also leaves both lists empty.
	 */
	public static void decideUser(int userStatus) {
		//netDog;online
		USER_MARKS.clear();
		USER_FEATURES.clear();
		USER_STATUS = userStatus;
		if ( userStatus == 0 ) {
			if (NETDOG_METHOD.equals(LOGIN_METHOD)) {
				USER_MARKS.addAll(HmLic.getAllUsers());
			} else if (ONLINE_METHOD.equals(LOGIN_METHOD) ) {
				USER_MARKS.addAll(PersonalAuth.getAllUsers());
				USER_FEATURES.addAll(PersonalAuth.getAllFeatures());
			}
		}
	}
	/**
	 * Any method other than online, including an unset one, is answered by HmLic.
	 */
	public static int queryExtFeatures(int featureID) {
		if (ONLINE_METHOD.equals(LOGIN_METHOD)) {
			return PersonalAuth.queryFeature(featureID);
		}
		return HmLic.queryFeature(featureID);
	}
	
	public static String getInfo() {
		if (ONLINE_METHOD.equals(LOGIN_METHOD)) {
			return String.valueOf(LOGIN_ID);
		} else if (NETDOG_METHOD.equals(LOGIN_METHOD)) {
			return HmLic.getDeviceNo();
		}
		return "异常";
	}
	public static boolean isOnLine() {
		return ONLINE_METHOD.equals(getLoginMethod());
	}
	
	public static boolean judge() {
		return !USER_MARKS.isEmpty();
	}
	
	/**
	 * A four-digit status returns its last two digits, e.g. 1234 gives "34". Any other status
	 * returns its full decimal string, e.g. -1 gives "-1".
	 */
	public static String getCore() {
		String core = String.valueOf(USER_STATUS);
		if (core.length() == 4) {
			return core.substring(2,4);
		}
		
		return core;
	}
	/**
	 * Read-only views over the live lists, so callers see later changes made by decideUser or
	 * freeNetDogUser.
	 */
	public static List<Integer> getUsers() {
		return Collections.unmodifiableList(USER_MARKS);
	}
	
	public static List<Integer> getUserFeatures() {
		return Collections.unmodifiableList(USER_FEATURES);
	}
	public static int  getFirst() {
		return USER_STATUS;
	}

	/**
	 * Leaves the netDog method with status 0 and no marks, so judge returns false and
	 * FunctionStatus.canUse finds no voter.
	 */
	public static void freeNetDogUser() {
		setLoginMethod(NETDOG_METHOD);
		USER_MARKS.clear();
		USER_STATUS = 0;
	} 
	
	public static boolean isTimeOut(long lostDate,long controlDate) {
	    
		if (ONLINE_METHOD.equals(LOGIN_METHOD)) {
			return isOnlineTimeOut(lostDate);
		} else if (NETDOG_METHOD.equals(LOGIN_METHOD))  {
			return isNetDogTimeOut(lostDate,controlDate);
		}
		return false;
	}
	/**
	 * Returns true when now is before controlDate or lastDate is before now. E.g. controlDate 100,
	 * now 200, lastDate 150 gives true, since 150 − 200 < 0.
	 */
	private static boolean isNetDogTimeOut(long lastDate, long controlDate) {
		
		long loginDate = Calendar.getInstance().getTime().getTime();
		
		if ((loginDate - controlDate) < 0) {
			return true;
		}
		
		if ((lastDate - loginDate) < 0) {
			return true;
		}
		return false;
	}
	/**
	 * Uses the current time when PersonalAuth reports a non-positive login date, and returns true
	 * when lastDate precedes that moment.
	 */
	private static boolean isOnlineTimeOut(long lastDate) {
		long loginDate = PersonalAuth.getLoginDate();  //单位： ms
		if (loginDate <=0 ) {
			loginDate = Calendar.getInstance().getTime().getTime(); //单位: ms
		}
		
		if ((lastDate - loginDate) < 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Online ids get the prefix "h" and dongle device numbers "n". Online with no positive user
	 * id, or no recognised method, gives null.
	 */
	public static String getSerialNumber() {
		if (ONLINE_METHOD.equals(LOGIN_METHOD)) {
			long curUserID = PersonalAuth.getCurUserID();
			if (curUserID <= 0 ) {
				return null;
			}
			return new StringBuilder("h").append(String.valueOf(curUserID)).toString();
		} else if (NETDOG_METHOD.equals(LOGIN_METHOD))  {
			return new StringBuilder("n").append(HmLic.getDeviceNo()).toString();
		}
		return null;
	}	
	
}
