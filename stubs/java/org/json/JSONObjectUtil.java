// Stand-in for the maker's fastjson helper.
package org.json;

import com.alibaba.fastjson.JSONObject;

public class JSONObjectUtil {

	/**
	 * null when the object or the key is missing.
	 */
	public static String getString(JSONObject object, String key) {
		return object == null ? null : object.getString(key);
	}

	/**
	 * 0 when the object or the key is missing.
	 */
	public static int getInt(JSONObject object, String key) {
		return object == null ? 0 : object.getIntValue(key);
	}
}
