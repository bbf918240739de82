/*
 * Shown after registration, it hosts PaymentSuccessFragment flagged as coming from registration
 * and reacts to G.shareStatus each time the screen resumes. A successful share triggers a
 * user-info query, whose response may award a chance on the home tab. A separate reward request
 * stores the coupon obtain count returned for it. Both responses arrive in doInUI and are told
 * apart by their "asyncTag" load code.
 */
package com.soltaVia.cebActivity.user;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.payment.PaymentSuccessFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.G;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends BaseFragmentActivity
{

	/**
	 * Load codes returned as "asyncTag"; they select the branch in doInUI and must differ.
	 */
	public static final int SHARE_SUCCESS_CALLBACK = 1;

	private static final int QUERY_USER_INFO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PaymentSuccessFragment paymentSuccessFragment = new PaymentSuccessFragment();
		paymentSuccessFragment.setFromRegister(true);
		addFragmentToStack(paymentSuccessFragment);
	}


	@Override
	protected void onResume()
	{
		// Each handled status is reset to NO_SHARE after its dialog, so a share result is
		// announced once and later resumes show nothing.
		if (G.shareStatus.equals(G.ShareStatus.SHARE_SUCCESS)) {
			CebDialog shareSuccessDialog = new CebDialog(this, R.drawable.dialog_view_icon_success, null,
					"分享成功");
			shareSuccessDialog.addPurpleButton("好的", shareSuccessDialog.getJustCancelDialogClickListener());
			shareSuccessDialog.show();

			//查询用户信息
			queryUserInfo();
			G.shareStatus = G.ShareStatus.NO_SHARE;
		} else if (G.shareStatus.equals(G.ShareStatus.SHARE_FAIL)) {
			CebDialog shareFailDialog = new CebDialog(this, R.drawable.dialog_view_icon_cry, null,
					"分享失败");
			shareFailDialog.addPurpleButton("好的", shareFailDialog.getJustCancelDialogClickListener());
			shareFailDialog.show();
			G.shareStatus = G.ShareStatus.NO_SHARE;
		} else if (G.shareStatus.equals(G.ShareStatus.NO_INSTALL)) {
			CebDialog shareFailDialog = new CebDialog(this, R.drawable.dialog_view_icon_tips, null,
					"亲，您尚未安装微信，请安装后再试试吧。");
			shareFailDialog.addPurpleButton("好的", shareFailDialog.getJustCancelDialogClickListener());
			shareFailDialog.show();
			G.shareStatus = G.ShareStatus.NO_SHARE;
		}

		super.onResume();
	}

	/**
	 * 发送回调
	 */
	@SuppressWarnings("unused")
	private void shareSuccessCallback(String activityType)
	{
		// The reward request is keyed by the stored session id and the given activityType.
		String sessionId = UserHelper.getSessionId(sp);
		String[] paramNames = new String[] { "sessionId", "activityType" };
		String[] paramValues = new String[] { sessionId, activityType };
		String path = CebTools.addGetParam("http://lifepay.example/LifePayment/user/sendCashCouponByActivityType.json", paramNames, paramValues);
		Bundle data = getBundle(path, SHARE_SUCCESS_CALLBACK);
		pellevelLoad.load(this, data);
	}

	@Override
	public void doInUI(Bundle data)
	{
		int loadCode = data.getInt("asyncTag");
		switch (loadCode) {
			case SHARE_SUCCESS_CALLBACK:
				if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {

					UserModel userModel = getBeanData(data, UserModel.class);

					//保存返回的数据(这里只保存优惠券可领取次数)
					SharedPreferences.Editor editor = sp.edit();

					//优惠券可领取次数(概率)
					Integer couponObtainCount = userModel.getCouponObtainCount();
					// A null count becomes 0 because unboxing null into putInt would throw.
					couponObtainCount = couponObtainCount == null ? 0 : couponObtainCount;
					CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(couponObtainCount);
					editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", couponObtainCount);
					editor.commit();
					// The dialog follows the commit, so the new count is already stored when the
					// user sees it.
					AlertTools.showErrorMsgDialog(this, R.drawable.dialog_view_icon_success, null,
							"亲，恭喜您获得一次摇奖机会！");
				}
			break;
			case QUERY_USER_INFO:
				if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {
					UserModel userModel = getBeanData(data, UserModel.class);

					// The home tab callback runs only when isShowObtainOneChance accepts
					// G.activityType for this user and the home tab instance exists.
					if (CebTools.isShowObtainOneChance(G.activityType, userModel)) {
						if (CebHomeTabActivity.cebHomeTabActivity != null) {
							//获得摇一摇机会
							CebHomeTabActivity.cebHomeTabActivity.awardChanceCallback(G.activityType);
						}
					}

				}
			break;
		}
	}

	/**
	 * 用户信息查询
	 */
	private void queryUserInfo()
	{
		String sessionId = UserHelper.getSessionId(sp);
		String[] paramNames = new String[] { "sessionId" };
		String[] paramValues = new String[] { sessionId };
		String path = CebTools.addGetParam("http://lifepay.example/LifePayment/user/queryUserInfo.json", paramNames, paramValues);
		Bundle data = getBundle(path, QUERY_USER_INFO);
		pellevelLoad.load(this, data);
	}
}
