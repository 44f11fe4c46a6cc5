// Stand-in for the host's shared-memory channel to the main application: the request is written
// to standard error.
package com.drametia.support.sharememeory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drametia.support.tuple.Tuple;
import com.drametia.support.tuple.Tuples;

public class SMClient {

	private final int port;

	public SMClient(int port) {
		this.port = port;
	}

	public JSONObject buildRequestInfo(String method, Tuples<String, Object> params, Class<?>[] types) {
		JSONObject request = new JSONObject(true);
		request.put("method", method);
		JSONObject values = new JSONObject(true);
		for (Tuple<String, Object> param : params) {
			values.put(param.left(), param.right());
		}
		request.put("params", values);
		JSONArray typeNames = new JSONArray();
		for (Class<?> type : types) {
			typeNames.add(type.getName());
		}
		request.put("types", typeNames);
		return request;
	}

	public void request(String request, boolean wait) {
		System.err.println("SMClient(" + port + "): " + request);
	}
}
