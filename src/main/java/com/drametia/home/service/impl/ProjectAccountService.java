/*
 * A static client for a remote project-authorization REST endpoint under the register base URL.
 * Each of the three calls posts userId and token, plus either a plain projectName or a data field
 * built by genData. If the post throws, each method returns the code 3001 in its own return type.
 * Otherwise the JSON response's code field drives the result. All requests use the same 2000
 * timeout value.
 */
package com.drametia.home.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drametia.atom.constants.application.ApplicationInfo;
import com.drametia.home.PersonalAuth;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.home.util.LoginUtil;
import com.drametia.sec.sm.cipher.SM4Utils;
import com.drametia.support.http.RequestInvoker;
import com.drametia.support.platform.PlatFormUtil;
import com.drametia.support.tools.StringUtil;
import com.drametia.support.tuple.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObjectUtil;

public class ProjectAccountService {
	
	private static final String SYS_SERVICE = "/rest/";
	
	private static final String QUERY_CLASSNAME = "projectAuth/";
	
	private static final String REGIST_METHOD = "generateAuthCode";
	
	private static final String CANUSE_METHOD = "checkAuthCode";
	
	private static final String GETAUTHCOUNT_METHOD = "getProjectCount";
	
	private static final int timeOut = 2000;
	
	/**
	 * 注册
	 * @param id
	 * @param token
	 * @param projectName
	 * @return
	 */
	public static String registAuthenID(long id, String token, String projectName){
		// The URL is the register base followed by /rest/projectAuth/generateAuthCode; the other
		// methods change only the last segment.
		String methodURL = LoginUtil.getRegisterUrl() + SYS_SERVICE + QUERY_CLASSNAME + REGIST_METHOD;
		RequestInvoker invoker = new RequestInvoker();
		invoker.timeOut(timeOut);
		List<NameValuePair> formList = new ArrayList<NameValuePair>();
		formList.add(new BasicNameValuePair("userId", String.valueOf(id)));
		formList.add(new BasicNameValuePair("token", token));
		// Passing a null authenID makes genData leave authCode out of the payload.
		String data = genData(projectName, null, token, LoginUserStatus.getSerialNumber());
		formList.add(new BasicNameValuePair("data", data));
		String result = null;
		try {
			result = invoker.post(methodURL, formList);
		} catch (Exception e) {
			return "3001";
		}
		JSONObject jsonObject = JSONObject.parseObject(result);
		String resultCode = JSONObjectUtil.getString(jsonObject, "code");
		// A code of "0" returns the data field. Any other code is returned as it is, so this one
		// string carries either the data or the code.
		if(StringUtil.sameStr(resultCode, "0")){
			return JSONObjectUtil.getString(jsonObject, "data");
		}else{
			return resultCode;
		}
	}
	
	/**
	 * 获取个数
	 * @param id
	 * @param token
	 * @param projectName
	 * @return
	 */
	public static Tuple<Integer, Integer> getAuthCount(long id, String token, String projectName){
		// Unlike the other two calls, this one sends projectName as a plain form field and sends
		// no data field.
		String methodURL = LoginUtil.getRegisterUrl() + SYS_SERVICE + QUERY_CLASSNAME + GETAUTHCOUNT_METHOD;
		RequestInvoker invoker = new RequestInvoker();
		invoker.timeOut(timeOut);
		List<NameValuePair> formList = new ArrayList<NameValuePair>();
		formList.add(new BasicNameValuePair("userId", String.valueOf(id)));
		formList.add(new BasicNameValuePair("token", token));
		formList.add(new BasicNameValuePair("projectName", projectName));
		String result = null;
		try {
			result = invoker.post(methodURL, formList);
		} catch (Exception e) {
			return Tuple.of(3001, null);
		}
		JSONObject jsonObject = JSONObject.parseObject(result);
		// The count is present only when the response has a count key; otherwise the tuple is the
		// code paired with null.
		if(jsonObject.containsKey("count")){
			return Tuple.of(JSONObjectUtil.getInt(jsonObject, "code"), JSONObjectUtil.getInt(jsonObject, "count"));
		}else{
			return Tuple.of(JSONObjectUtil.getInt(jsonObject, "code"), null);
		}
		
	}
	
	/**
	 * 鉴定是否可以使用
	 * @param id
	 * @param token
	 * @param authenID
	 * @param projectName
	 * @return
	 */
	public static int canUseBidFunc(long id, String token, String authenID, String projectName){
		String methodURL = LoginUtil.getRegisterUrl() + SYS_SERVICE + QUERY_CLASSNAME + CANUSE_METHOD;
		RequestInvoker invoker = new RequestInvoker();
		invoker.timeOut(timeOut);
		List<NameValuePair> formList = new ArrayList<NameValuePair>();
		formList.add(new BasicNameValuePair("userId", String.valueOf(id)));
		formList.add(new BasicNameValuePair("token", token));
		String data = genData(projectName, authenID, token, LoginUserStatus.getSerialNumber());
		formList.add(new BasicNameValuePair("data", data));
		String result = null;
		try {
			result = invoker.post(methodURL, formList);
		} catch (Exception e) {
			return 3001;
		}
		JSONObject jsonObject = JSONObject.parseObject(result);
		// The server's code is returned as an int and is not interpreted here.
		return JSONObjectUtil.getInt(jsonObject, "code");
	}
	
	/**
	 * Builds JSON holding projectName, the authCode only when it is non-empty, the workbench
	 * version and the current IP. It sets the token as the SM4Utils secret key and the fourth
	 * argument as the IV, then returns encryptData_CBC of that JSON text. Callers pass
	 * LoginUserStatus.getSerialNumber() as the fourth argument.
	 */
	private static String genData(String projectName, String authenID, String token, String userID){
		JSONObject object = new JSONObject();
		object.put("projectName", projectName);
		if(!StringUtil.isStringEmptyOrNull(authenID)){
			object.put("authCode", authenID);
		}
		object.put("version", ApplicationInfo.fetchAppVersoin(PlatFormUtil.getWorkBenchPath()).getVersion());
		object.put("ip", PersonalAuth.getCurIP());
		
		SM4Utils sm4 = new SM4Utils();
		sm4.setSecretKey(token);
		sm4.setIv(userID);
		
		return sm4.encryptData_CBC(object.toString());
	}
}
