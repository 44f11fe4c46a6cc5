/*
 * Runs ProjectAccountService and HomePrivilegeService.canRegistAuth against a local HttpServer
 * bound to the port of LoginUtil.getRegisterUrl, so the services' real HTTP calls land here. Each
 * test stores a reply under a method name in answers before calling. The handler records each
 * request body under that name in posted and sends back the stored reply. The data helper then
 * decrypts the posted data field to check what the service sent. The server starts after a trial
 * login before each test and is stopped after it.
 */
package com.drametia.home.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drametia.home.Host;
import com.drametia.home.util.LoginUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** ProjectAccountService against a server that answers what each test sets. */
class ProjectAccountServiceTest {

	/**
	 * Reply bodies keyed by the method name that follows /rest/projectAuth/ in the path. Every
	 * method a test triggers needs an entry here before the call is made.
	 */
	private final Map<String, String> answers = new HashMap<String, String>();
	/**
	 * The last request body for each method name; a second call to the same method overwrites the
	 * first.
	 */
	private final Map<String, String> posted = new HashMap<String, String>();
	private HttpServer server;

	@BeforeEach
	void startServer() throws IOException {
		// Logs in as a trial before the server starts, so the requests carry the trial's
		// credentials that the data helper expects.
		Host.trialLogin();
		// Binds to localhost only, on the port taken from the register URL. That URL must name a
		// port explicitly, because URI.getPort gives -1 without one and the bind would then fail.
		server = HttpServer.create(new InetSocketAddress("localhost", URI.create(LoginUtil.getRegisterUrl()).getPort()), 0);
		server.createContext("/rest/projectAuth/", exchange -> {
			// 18 is the length of "/rest/projectAuth/", so what remains of the path is the method
			// name, for example generateAuthCode.
			String method = exchange.getRequestURI().getPath().substring(18);
			posted.put(method, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answers.get(method).getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent as the content length, so the client reads the whole
			// reply and no more.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	/** The data field, SM4-CBC under the token and the serial number, both empty in a trial. */
	private JSONObject data(String method) throws Exception {
		String form = posted.get(method);
		// Takes everything after the first "data=" as the field, so data must be the last form
		// field. URL-decoding then turns the value back into Base64.
		String data = URLDecoder.decode(form.substring(form.indexOf("data=") + 5), StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "SM4"), new IvParameterSpec(new byte[16]));
		return JSONObject.parseObject(new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
	}

	@Test
	void anAcceptedRegistrationGivesTheAuthCodeAndTheCheckItsCode() throws Exception {
		answers.put("generateAuthCode", "{\"code\":\"0\",\"data\":\"AUTH-9\"}");
		answers.put("checkAuthCode", "{\"code\":0}");
		// The reply's code is the string "0" here and the number 0 for checkAuthCode below; both
		// forms are expected to count as success.
		assertEquals("AUTH-9", ProjectAccountService.registAuthenID(0, "", "工程一"));
		assertEquals(0, ProjectAccountService.canUseBidFunc(0, "", "AUTH-9", "工程一"));
		// The decrypted request must hold exactly these three entries. JSONObject is a Map, so
		// assertEquals compares the two entry by entry.
		assertEquals(Map.of("projectName", "工程一", "ip", "", "version", "4.1.5.20260801"), data("generateAuthCode"));
		assertEquals("AUTH-9", data("checkAuthCode").getString("authCode"));
		// The plain form fields come before the encrypted data: userId 0 and an empty token.
		assertTrue(posted.get("checkAuthCode").startsWith("userId=0&token=&data="));
	}

	@Test
	void registrationIsAllowedOnlyWithACountAboveZero() {
		HomePrivilegeService service = new HomePrivilegeService();
		answers.put("getProjectCount", "{\"code\":0,\"count\":2}");
		// A count of 2 allows registration. A reply with code 1 and no count refuses it.
		// getAuthCount is expected to give the code as the left of its pair and the count as the
		// right.
		assertTrue(service.canRegistAuth("工程一"));
		assertEquals(2, ProjectAccountService.getAuthCount(0, "", "工程一").right());
		answers.put("getProjectCount", "{\"code\":1}");
		assertFalse(service.canRegistAuth("工程一"));
		assertEquals(1, ProjectAccountService.getAuthCount(0, "", "工程一").left());
	}
}
