// Stand-in for the maker's Base64 helper.
package com.drametia.sec.aes.cipher;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Utils {

	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static String encodeStr(String str) {
		return encode(str.getBytes(StandardCharsets.UTF_8));
	}
}
