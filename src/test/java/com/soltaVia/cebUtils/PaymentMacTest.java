/*
 * Pins the MAC formats of CebTools by recomputing each expected value here. The values are joined
 * by '|' in name order, then the key is appended, and the whole is hashed with MD5 and written as
 * upper-case hex. The field order is hard-coded in the expected strings.
 */
package com.soltaVia.cebUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 支付订单的MAC：参数按名称升序取值以'|'连接，再接密钥，MD5后转大写
 */
public class PaymentMacTest {

	private static String md5Upper(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Signum 1 reads the digest as unsigned, and %032X pads to 32 upper-case digits, so
		// leading zero bytes are kept.
		return String.format("%032X", new BigInteger(1, d));
	}

	@Test
	public void md5IsLowerHexOfUtf8() {
		// 首字节小于0x10时补0
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5.getMd5("a"));
		assertEquals("421cfbd063bc0bcaa3d69501ebd3f233", Md5.getMd5("一二"));
	}

	/**
	 * A null contractNo appears as an empty field in the expected string, giving the adjacent
	 * separators.
	 */
	@Test
	public void billMacJoinsValuesSortedByName() throws Exception {
		// billKey, companyId, contractNo, couponAmount, customerName, payAmount
		assertEquals(md5Upper("B1|C1||100|张三|900|1234567890"),
				CebTools.getMac("C1", "B1", null, "张三", "900", "100"));
		// This is the same order and key without the contract and customer fields.
		assertEquals(md5Upper("B1|C1|100|900|1234567890"),
				CebTools.getMobileRechargeMac("C1", "B1", "900", "100"));
		// amount, billKey
		assertEquals(md5Upper("5000|13800000000|1234567890"),
				CebTools.getRechargeCardMac("13800000000", "5000"));
	}
}
