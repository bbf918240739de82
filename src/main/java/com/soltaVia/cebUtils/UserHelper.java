/*
 * Reads and writes login state, the session id, and coupon and billing figures in the default
 * SharedPreferences. The login flag is only read and cleared here, server user data is merged
 * without clearing unset fields, and logout removes the session and user keys.
 */
package com.soltaVia.cebUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;

/**
 * 用户登录状态、会话及代金券缓存（默认SharedPreferences）
 */
public class UserHelper {

	/**
	 * 是否已登录：LoginActivity登录成功时写入PREF_TAG_IS_ALREADY_LOGIN
	 */
	public static boolean isAlreadyLogin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("PREF_TAG_IS_ALREADY_LOGIN", false);
	}

	public static String getSessionId(SharedPreferences sp) {
		// Returns "" when no session is stored, including after logout.
		return sp.getString("PREF_TAG_SESSION_ID", "");
	}

	/**
	 * 可用代金券总额（分）
	 */
	public static Integer getCouponTotalAmount(SharedPreferences sp) {
		// 0 when nothing is stored.
		return sp.getInt("PREF_TAG_COUPON_TOTAL_AMOUNT", 0);
	}

	/**
	 * 保存支付/预约后返回的用户信息，为空的项不覆盖原值
	 */
	public static void saveUserModelInfoToSharedPref(UserModel userModel, SharedPreferences sp) {
		if (userModel == null) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		// Only non-null fields are written, so a partial response keeps earlier values.
		if (userModel.getStatus() != null) {
			editor.putInt("PREF_TAG_STATUS", userModel.getStatus());
		}
		if (userModel.getCouponTotalAmount() != null) {
			editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", userModel.getCouponTotalAmount());
		}
		if (userModel.getCouponObtainCount() != null) {
			editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", userModel.getCouponObtainCount());
		}
		if (userModel.getBillAmountWithCurMoth() != null) {
			editor.putInt("PREF_TAG_BILL_AMOUNT_WITH_CUR_MOTH", userModel.getBillAmountWithCurMoth());
		}
		// commit writes synchronously, so the values are stored when the method returns.
		editor.commit();
	}

	/**
	 * 注销：清除登录状态、会话和用户缓存，保留手机号及记住的密码。
	 * 也会在定时器线程中调用，所以不操作界面。
	 */
	public static void userLogout(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Set to false rather than removed; isAlreadyLogin reads both as not logged in.
		editor.putBoolean("PREF_TAG_IS_ALREADY_LOGIN", false);
		editor.remove("PREF_TAG_SESSION_ID");
		editor.remove("PREF_TAG_UID");
		editor.remove("PREF_TAG_COUPON_TOTAL_AMOUNT");
		editor.remove("PREF_TAG_COUPON_OBTAIN_COUNT");
		// Also removes "cards_total_amount", which this class does not write itself.
		editor.remove("cards_total_amount");
		editor.remove("PREF_TAG_STATUS");
		editor.remove("PREF_TAG_BILL_AMOUNT_WITH_CUR_MOTH");
		// commit is synchronous, so the cleared state is stored before this returns.
		editor.commit();
	}
}
