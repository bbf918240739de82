/*
 * Validates phone numbers with a regular expression; null always fails.
 */
package com.soltaVia.cebUtils;

/**
 * 正则校验
 */
public class StringRegExUtil {

	/**
	 * 是否为11位手机号（1开头）
	 */
	public static boolean validMobilePhoneNum(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
