/*
 * Checks Crypto's encrypt and decrypt pair used for remembered passwords. A value mixing ASCII, a
 * space and Chinese must survive a round trip and not appear in plain text. Empty or
 * non-ciphertext input decrypts to the empty string rather than null.
 */
package com.soltaVia.cebUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 记住的密码：可逆，不以明文保存，空串和损坏的内容解密为空串
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

	@Test
	public void passwordRoundTripsAndIsNotStoredPlain() {
		String encrypted = Crypto.encrypt("pass word中文1");
		assertFalse(encrypted.contains("pass"));
		assertEquals("pass word中文1", Crypto.decrypt(encrypted));
		assertEquals("", Crypto.decrypt(Crypto.encrypt("")));
	}

	@Test
	public void emptyOrBrokenInputDecryptsToEmpty() {
		assertEquals("", Crypto.decrypt(""));
		assertEquals("", Crypto.decrypt("not-base64!"));
		// This input is accepted as Base64 characters but was not made by encrypt, so it too must
		// give the empty string.
		assertEquals("", Crypto.decrypt("QUJD"));
	}
}
