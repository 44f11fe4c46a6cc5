// Stand-in for the maker's project-authorisation server (REGISTER_URL/rest/projectAuth/...). It is
// a licence server, so it always refuses: generateAuthCode and checkAuthCode answer a non-zero
// code, getProjectCount code 0 with count 0. It listens on localhost at REGISTER_URL's port.
package com.drametia.server;

import com.alibaba.fastjson.JSONObject;
import com.drametia.basic.config.property.PropertyUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ProjectAuthServer {

	public static void main(String[] args) throws IOException {
		URI registerUrl = URI.create(PropertyUtil.getPropertyValue("home.conf", "REGISTER_URL"));
		start(registerUrl.getPort());
		System.out.println("项目授权服务已启动：" + registerUrl);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/rest/projectAuth/", ProjectAuthServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring("/rest/projectAuth/".length());
		System.err.println("ProjectAuthServer: " + method);
		JSONObject answer = new JSONObject(true);
		if ("getProjectCount".equals(method)) {
			answer.put("code", 0);
			answer.put("count", 0);
		} else {
			answer.put("code", 2001);
			answer.put("msg", "该账号没有项目授权。");
		}
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
