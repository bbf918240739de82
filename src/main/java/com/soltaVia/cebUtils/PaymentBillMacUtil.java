/*
 * Builds a pipe-separated string of parameter values ordered by parameter name.
 */
package com.soltaVia.cebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 计算MAC用的参数串：按参数名排序（"asc"升序，"desc"降序），取参数值以'|'连接，空值记为""。
 * 例如 {billKey=123, amount=5000} 按asc得到 "5000|123"。
 */
public class PaymentBillMacUtil {

	public static String toStringValues(Map<String, String> params, String order) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order, so uppercase names sort before lowercase ones and "amount" comes
		// before "billKey".
		Collections.sort(keys);
		// Any order other than "desc", including null, stays ascending.
		if ("desc".equals(order)) {
			Collections.reverse(keys);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				sb.append('|');
			}
			String value = params.get(keys.get(i));
			// A null value leaves an empty segment, so two null values give "|"; an empty map
			// gives "".
			sb.append(value == null ? "" : value);
		}
		return sb.toString();
	}
}
