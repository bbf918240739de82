/*
 * Checks two ModelHelper rules against the app's resources and Gson-parsed JSON. Status codes must
 * map to the labels of the order status filter. A common payment record counts as complete only
 * with item, city, bill key and non-empty URL params.
 */
package com.soltaVia.cebUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.google.gson.Gson;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 缴费记录的状态文字，常用缴费记录是否可直接查询账单
 */
@RunWith(RobolectricTestRunner.class)
public class ModelHelperTest {

	@Test
	public void statusTextsMatchTheRecordFilterCodes() {
		// 详情页只在"成功"时隐藏状态说明箭头
		assertEquals("成功", ModelHelper.getStatusStrByStatusCode(1, null));
		// 与R.array.order_status的筛选项一致
		String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.order_status);
		// codes[i] pairs with labels[i + 1], so index 0 of the array is skipped; for example, code
		// 0 at i = 2 must give labels[3]. Reordering the array breaks this test.
		int[] codes = {1, 2, 0, 3, -2};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(labels[i + 1], ModelHelper.getStatusStrByStatusCode(codes[i], 1));
		}
		// An unknown code must not fall through to the success label.
		assertNotEquals("成功", ModelHelper.getStatusStrByStatusCode(9, 1));
	}

	@Test
	public void recordIsCompleteOnlyWithItemCityBillKeyAndParams() {
		String complete = "{\"paymentItemId\":3,\"paymentItemName\":\"自来水\",\"cityCode\":\"110000\","
				+ "\"billKey\":\"123\",\"urlParams\":\"billKey=123\"}";
		Gson gson = new Gson();
		assertTrue(ModelHelper.isUserPaymentItemRecordsModelComplete(
				gson.fromJson(complete, UserPaymentItemRecordsModel.class)));
		// An empty urlParams string counts as missing, just as an absent field does.
		assertFalse(ModelHelper.isUserPaymentItemRecordsModelComplete(
				gson.fromJson(complete.replace("\"urlParams\":\"billKey=123\"", "\"urlParams\":\"\""),
						UserPaymentItemRecordsModel.class)));
		assertFalse(ModelHelper.isUserPaymentItemRecordsModelComplete(
				gson.fromJson(complete.replace("\"cityCode\":\"110000\",", ""), UserPaymentItemRecordsModel.class)));
	}
}
