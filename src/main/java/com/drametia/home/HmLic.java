/*
 * Wraps a native licensing library, which the static initializer loads only on non-64-bit systems
 * and only if the file exists under the CommonProgramFiles folder. The native methods report the
 * device number, per-feature token counts and login state. getUsers and getAllUsers run the fixed
 * MARKS ids through queryFeature and keep the ids whose count passes a threshold, while daysRemain
 * passes the whole array to queryFeatures. isNetDogFuncEnabled repeats the load-path check without
 * loading anything, so callers can test for the library before a native call, which would throw
 * UnsatisfiedLinkError if it was never loaded.
 */
package com.drametia.home;

import com.drametia.support.platform.PlatFormUtil;
import com.drametia.support.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HmLic {

	private static final String HMLIC_VERINFO = "1.0.1";

	/**
	 * The path is resolved against the CommonProgramFiles folder, and %s is filled with
	 * HMLIC_VERINFO, so the library sits in a version-named subfolder.
	 */
	public static final String HMLIC_DLL_RELATIVE_PATH = "Hymake\\HmLic\\%s\\HmLic.dll";

	static {
		// If the file is missing, nothing is loaded and no error is raised here; the failure only
		// appears when a native method is first called.
		if (!PlatFormUtil.isX86_64OS()) {
			String commonFilePath = getCommonFilePath();
			File dll = new File(commonFilePath, String.format(HMLIC_DLL_RELATIVE_PATH, HMLIC_VERINFO));
			if (dll.exists()) {
				System.load(dll.getPath());
			}
		}
	}

	// 获得设备号

	public static native String getDeviceNo();

	// 查询功能id对应的token数

	public static native int queryFeature(int a_ID);

	// 查询功能id对应的登录token数

	public static native int queryFeatures(int[] a_ID);

	// 弹出配置对话框

	public static native boolean showConfig(long hParent);

	// 自动选择Token登录

	public static native int login();

	// 退出登录

	public static native void logout();

	// 判断是否允许登录

	public static native boolean isEnable();

	// 获得错误信息

	public static native String getLastError();

	/**
	 * These ids are queried in this order by getUsers, getAllUsers and daysRemain, and the
	 * returned lists keep the same order.
	 */
	private static int[] MARKS = new int[] { 35, 3501, 3502, 3560, 3598, 3599 };

	public static List<Integer> getUsers() {
		List<Integer> id_list = new ArrayList<Integer>();

		for (int i : MARKS) {
			int n = queryFeature(i);
			// A zero count is kept here, unlike getAllUsers, which needs a positive count; e.g.
			// counts 0, -1, 2 for the first three ids make this keep ids 35 and 3502, while
			// getAllUsers keeps only 3502.
			if (n >= 0) {
				id_list.add(i);
			}
		}

		return id_list;

	}

	public static List<Integer> getAllUsers() {
		List<Integer> id_list = new ArrayList<Integer>();

		for (int i : MARKS) {
			int n = queryFeature(i);
			if (n > 0) {
				id_list.add(i);
			}
		}

		return id_list;

	}

	public static int daysRemain() {
		return queryFeatures(MARKS);
	}

	public static boolean isNetDogFuncEnabled() {
		if (PlatFormUtil.isX86_64OS()) {
			return false;
		}

		String commonFilePath = getCommonFilePath();
		// Returns false when the environment variable is unset or empty, before any path is built
		// from it.
		if (StringUtil.isStringEmptyOrNull(commonFilePath)) {
			return false;
		}
		File dll = new File(commonFilePath, String.format(HMLIC_DLL_RELATIVE_PATH, HMLIC_VERINFO));
		boolean isDllExist = dll.exists();
		return isDllExist;
	}

	/**
	 * Reads the environment variable on every call, so it returns null when the variable is not
	 * set.
	 */
	private static String getCommonFilePath() {
		return System.getenv("CommonProgramFiles");
	}

}
