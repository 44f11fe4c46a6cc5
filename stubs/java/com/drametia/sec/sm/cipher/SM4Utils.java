// Stand-in for the maker's SM4 helper: SM4-CBC with PKCS7 padding through BouncyCastle. Key and
// IV are the strings' UTF-8 bytes cut or zero-padded to 16; Base64 out.
package com.drametia.sec.sm.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4Utils {

	private byte[] secretKey = new byte[16];
	private byte[] iv = new byte[16];

	public void setSecretKey(String secretKey) {
		this.secretKey = toBlock(secretKey);
	}

	public void setIv(String iv) {
		this.iv = toBlock(iv);
	}

	public String encryptData_CBC(String text) {
		try {
			Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "SM4"), new IvParameterSpec(iv));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] toBlock(String str) {
		return Arrays.copyOf(str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8), 16);
	}
}
