/*
 * Checks UserHelper against the default SharedPreferences that LoginActivity writes. Login state,
 * session and coupon total come from those keys. userLogout clears the session, login flag and
 * coupon figures but keeps the mobile number, the remember-password flag and the encrypted
 * password. Saving a UserModel writes only the fields the reply carries. Robolectric gives each
 * test fresh preferences, so the first check starts logged out.
 */
package com.soltaVia.cebUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 登录状态、注销和支付后用户信息的保存
 */
@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the same store UserHelper reads through the context, so values written here are what
	 * it sees.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void loginStateFollowsLoginActivityKeysAndLogoutClearsIt() {
		assertFalse(UserHelper.isAlreadyLogin(context));
		// LoginActivity.saveLoginInfo 写入的键
		sp.edit().putString("PREF_TAG_UID", "u1").putString("PREF_TAG_SESSION_ID", "s1")
				.putString("PREF_TAG_MOBILE", "13800000000").putBoolean("PREF_TAB_IS_SAVE_PWD", true)
				.putString("PREF_TAG_PWD", Crypto.encrypt("abc123")).putBoolean("PREF_TAG_IS_ALREADY_LOGIN", true)
				.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", 500).putInt("PREF_TAG_COUPON_OBTAIN_COUNT", 2).commit();
		// commit writes synchronously, so the keys are in place before this check.
		assertTrue(UserHelper.isAlreadyLogin(context));
		assertEquals("s1", UserHelper.getSessionId(sp));
		assertEquals(500, UserHelper.getCouponTotalAmount(sp).intValue());

		UserHelper.userLogout(context);

		assertFalse(UserHelper.isAlreadyLogin(context));
		// After logout the getters fall back to their defaults, an empty string and 0, rather than
		// null.
		assertEquals("", UserHelper.getSessionId(sp));
		assertEquals(0, UserHelper.getCouponTotalAmount(sp).intValue());
		assertEquals(0, sp.getInt("PREF_TAG_COUPON_OBTAIN_COUNT", 0));
		// 登录页仍可预填手机号和记住的密码
		assertEquals("13800000000", sp.getString("PREF_TAG_MOBILE", null));
		assertTrue(sp.getBoolean("PREF_TAB_IS_SAVE_PWD", false));
		assertEquals("abc123", Crypto.decrypt(sp.getString("PREF_TAG_PWD", "")));
	}

	@Test
	public void saveUserModelKeepsValuesTheReplyLacks() {
		// The count is seeded first to show that a field absent from the reply is not overwritten.
		sp.edit().putInt("PREF_TAG_COUPON_OBTAIN_COUNT", 4).commit();
		UserModel userModel = new Gson().fromJson(
				"{\"status\":1,\"couponTotalAmount\":300,\"billAmountWithCurMoth\":12000}", UserModel.class);

		UserHelper.saveUserModelInfoToSharedPref(userModel, sp);
		// A null model must leave the saved values as they were.
		UserHelper.saveUserModelInfoToSharedPref(null, sp);

		assertEquals(300, UserHelper.getCouponTotalAmount(sp).intValue());
		assertEquals(1, sp.getInt("PREF_TAG_STATUS", -1));
		assertEquals(12000, sp.getInt("PREF_TAG_BILL_AMOUNT_WITH_CUR_MOTH", -1));
		// The value 4 survives because the JSON had no couponObtainCount.
		assertEquals(4, sp.getInt("PREF_TAG_COUPON_OBTAIN_COUNT", -1));
	}
}
