/*
 * Maps payment category codes to icons and order status codes to display text, and checks whether
 * a saved payment record has every field needed to query a bill.
 */
package com.soltaVia.cebUtils;

import android.text.TextUtils;

import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.soltaVia.cebActivity.R;

/**
 * 模型相关的显示辅助
 */
public class ModelHelper {

	/**
	 * 根据费用类型取图标（类型同CebTools.getCategoryNameByCategoryType，图标同缴费首页）
	 */
	public static int getCategoryTypeIconResIdByType(int categoryType) {
		// Codes 1 to 7 have their own icons; any other value, including 0 and negatives, gets the
		// generic icon.
		switch (categoryType) {
		case 1:
			return R.drawable.payment_item_icon_electric;
		case 2:
			return R.drawable.payment_item_icon_water;
		case 3:
			return R.drawable.payment_item_icon_gas;
		case 4:
			return R.drawable.payment_item_icon_mobile;
		case 5:
			return R.drawable.payment_item_icon_tv;
		case 6:
			return R.drawable.payment_item_icon_message;
		case 7:
			return R.drawable.payment_item_icon_petrol;
		default:
			return R.drawable.payment_item_icon_other;
		}
	}

	/**
	 * 订单状态文字，与缴费记录的状态筛选（R.array.order_status）一致：
	 * 1成功，2处理中，0未支付，3失败，-2已退款。orderType 不影响文字。
	 */
	public static String getStatusStrByStatusCode(int status, Integer orderType) {
		// Any code outside the five listed, such as -1, yields "未知".
		switch (status) {
		case 1:
			return "成功";
		case 2:
			return "处理中";
		case 0:
			return "未支付";
		case 3:
			return "失败";
		case -2:
			return "已退款";
		default:
			return "未知";
		}
	}

	/**
	 * 常用缴费记录是否完整，完整时可直接查询账单
	 */
	public static boolean isUserPaymentItemRecordsModelComplete(UserPaymentItemRecordsModel model) {
		// A null model gives false; TextUtils.isEmpty treats both null and "" as missing, while
		// the id only has to be non-null.
		return model != null && model.getPaymentItemId() != null
				&& !TextUtils.isEmpty(model.getPaymentItemName())
				&& !TextUtils.isEmpty(model.getCityCode())
				&& !TextUtils.isEmpty(model.getBillKey())
				&& !TextUtils.isEmpty(model.getUrlParams());
	}
}
