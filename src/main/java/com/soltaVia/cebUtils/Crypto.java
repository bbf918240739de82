/*
 * Reversible string encryption with AES in CBC mode: encrypt puts a fresh random 16-byte IV before
 * the ciphertext and Base64-encodes both, and decrypt splits that layout apart again. Both sides
 * call getKey, which derives the same 16-byte key each time, so decrypt reads only values produced
 * by encrypt.
 */
package com.soltaVia.cebUtils;

import android.util.Base64;

import com.pellevel.PellevelTools;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 记住密码用的可逆加密（AES/CBC，结果为Base64的 iv+密文）
 */
public class Crypto {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * An MD5 digest is 16 bytes, which gives an AES-128 key.
	 */
	private static SecretKeySpec getKey() throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest("com.soltaVia.cebUtils.Crypto".getBytes(UTF8));
		return new SecretKeySpec(key, "AES");
	}

	public static String encrypt(String plain) {
		try {
			// A new IV per call means the same input gives a different output each time.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			// PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte input gives 16 ciphertext
			// bytes, 32 bytes in total with the IV.
			byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Encryption failures surface as unchecked exceptions rather than an empty result.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解密；空串或无法解密的内容返回空串
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return "";
		}
		try {
			// Input that is not valid Base64 or shorter than 16 bytes fails in decode, the IV or
			// doFinal and ends in the catch, returning "".
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
		} catch (Exception e) {
			PellevelTools.writeLog(e);
			return "";
		}
	}
}
