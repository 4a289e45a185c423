/*
 * Both public methods build a fresh Cipher through cipher() and rethrow every checked or runtime
 * failure as IllegalStateException. That includes malformed Base64, a wrong key, or bad padding on
 * decrypt.
 */
package com.braretor.framework.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：密钥为key字符串UTF-8的MD5（16字节），AES/ECB/PKCS5Padding，密文Base64(NO_WRAP)
 */
public class CryptUtils {

	public static String encryptString(String plain, String key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptString(String cipherText, String key) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always gives 16 bytes, which is an AES-128 key length, so any key string works.
		// Equal strings give equal keys, which lets decrypt undo encrypt.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}
}
