/*
 * Builds the More menu, whose rows open customer service, about, attention, sharing, password
 * change and logout. On the first entry while the class is loaded it requests the server's more
 * settings; doInUI stores them in preferences, and setting() shows or hides rows from those
 * preferences, so later entries reuse the stored values. Login state, checked in onStart, decides
 * whether password change and logout appear, and an attention or share tap either opens its dialog
 * or goes through LoginActivity first. Share results arrive through the shared G.shareStatus,
 * which onResume reports and resets, and a successful share starts a user-info query whose
 * response may award a draw chance.
 */
package com.soltaVia.cebActivity.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.MoreSettingModel;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.user.ChangePasswordFragment;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebDialog.CebAttentionDialog;
import com.soltaVia.cebDialog.CebCallDialog;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.CebShareDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.G;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

/**
 * <pre>
 *     动作项的Fragment
 * </pre>
 */
public class MoreItemFragment extends CebBaseFragment {
	
	/**
	 * 分享请求码
	 */
	private static final int SHARE_REQUESTCODE = 9000;
	/**
	 * 关注请求码
	 */
	private static final int ATTENTION_REQUESTCODE = 9001;
	/**
	 * 分享成功后请求code
	 */
	public static final int SHARE_SUCCESS_CALLBACK = 0x00;
	/**
	 * 更多设置,异步标志
	 */
	private static final int MORE_SETTING_TAG = 0x01;
	/**
	 * 查询用户信息,异步标志
	 */
	private static final int QUERY_USER_INFO = 0x02;
	/**
	 * 客服
	 */
	private LinearLayout customerService;
	/**
	 * 密码修改
	 */
	private LinearLayout modifyPassword;
	/**
	 * 关注赠送N张摇奖机会提示文字
	 */
	private TextView attentionGiveCoupon;
	/**
	 * 分享赠送N张摇奖机会提示文字
	 */
	private TextView shareGiveCoupon;
	/**
	 * 退出登录
	 */
	private Button exitLogin;
	
	/**
	 * 是否第一次进来
	 */
	private static  boolean isFirstEnter = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initWidgetReference(View view) {
		// isFirstEnter is static, so this request runs once while the class stays loaded, not once
		// per fragment instance, and the flag is cleared as soon as the load starts, whatever its
		// outcome.
		if(isFirstEnter) {
			String url = "https://lifepay.example/LifePayment/info/moreSetting.json";
			Bundle bundle = getBundle(url, MORE_SETTING_TAG);
			pellevelLoad.load(baseFragmentActivity, bundle);
			isFirstEnter = false;
		}
		// 客服
		customerService = (LinearLayout) view.findViewById(R.id.more_item_customer_service);
		customerService.setOnClickListener(this);
		
		// 关于
		LinearLayout aboutApp = (LinearLayout) view.findViewById(R.id.more_item_about_app);
		aboutApp.setOnClickListener(this);
		
		// 关注摇摇缴费，赠送N张摇奖机会
		LinearLayout attention = (LinearLayout) view.findViewById(R.id.more_item_attention);
		attention.setOnClickListener(this);
		// 分享摇摇缴费，赠送N张摇奖机会
		LinearLayout shareFriends = (LinearLayout) view.findViewById(R.id.more_item_share_friend);
		shareFriends.setOnClickListener(this);
		attentionGiveCoupon = (TextView) view.findViewById(R.id.attention_give_coupon);
		shareGiveCoupon = (TextView) view.findViewById(R.id.share_give_coupon);
		// 密码修改
		modifyPassword = (LinearLayout)view.findViewById(R.id.more_item_modify_passowrd);
		modifyPassword.setOnClickListener(this);
		
		// 退出登录
		exitLogin = (Button)view.findViewById(R.id.more_item_exit_login);
		exitLogin.setOnClickListener(this);
		// This reads preferences immediately. On first entry it sees values from an earlier run,
		// or the defaults. The response from the request started above is stored later in doInUI,
		// which applies it again.
		setting();
	}

	/**
	 * 根据登录状态显示密码修改和退出登录
	 */
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so the two items follow a login or logout that happened on
		// another screen.
		if (UserHelper.isAlreadyLogin(getActivity().getApplicationContext())) {
			modifyPassword.setVisibility(View.VISIBLE);
			exitLogin.setVisibility(View.VISIBLE);
		} else {
			modifyPassword.setVisibility(View.GONE);
			exitLogin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * fragment回到前台时执行
	 */
	public void onResume() {
		// G.shareStatus is shared state set outside this fragment, for example by
		// ShareContentActivity. Each branch shows one dialog and puts the status back to NO_SHARE,
		// so a result is shown only once. Only SHARE_SUCCESS also starts queryUserInfo, and
		// NO_SHARE or any other status shows nothing.
		if (G.shareStatus.equals(G.ShareStatus.SHARE_SUCCESS)) {
			CebDialog cebDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_success,null,"分享成功");
			cebDialog.addPurpleButton("好的", cebDialog.getJustCancelDialogClickListener());
			cebDialog.show();
			queryUserInfo();
			// 重置分享状态
			G.shareStatus = G.ShareStatus.NO_SHARE;
		} else if(G.shareStatus.equals(G.ShareStatus.SHARE_FAIL)){
			CebDialog cebDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_cry,null,"分享失败");
			cebDialog.addPurpleButton("好的", cebDialog.getJustCancelDialogClickListener());
			cebDialog.show();
			// 重置分享状态
			G.shareStatus = G.ShareStatus.NO_SHARE;
		} else if (G.shareStatus.equals(G.ShareStatus.NO_INSTALL)) {
			CebDialog cebDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_tips,null,"亲，您尚未安装微信，请安装后再试试吧。");
			cebDialog.addPurpleButton("好的", cebDialog.getJustCancelDialogClickListener());
			cebDialog.show();
			// 重置分享状态
			G.shareStatus = G.ShareStatus.NO_SHARE;
		}
		super.onResume();
	}
	
	/**
	 * 网络请求获取摇奖次数及获取标识
	 */
	@Override
	public void doInUI(Bundle data) {
		// Dispatches on the asyncTag value against the three tags this fragment passes to
		// getBundle; any other value falls through and nothing happens.
		int loadCode = data.getInt("asyncTag");
		if(loadCode == QUERY_USER_INFO) {
			// Errors are reported in a dialog, and the award check runs only on a response without
			// error.
			boolean isError = handleRequestErro(data, "userModel", TipType.DIALOG);
			if (!isError) {
				UserModel userModel = getBeanData(data, UserModel.class);
				// The award also needs the home tab activity's static instance; when that is null,
				// nothing happens.
				boolean isShowObtainOneChance = CebTools.isShowObtainOneChance(G.activityType, userModel);
				if (isShowObtainOneChance && CebHomeTabActivity.cebHomeTabActivity != null) {
					CebHomeTabActivity.cebHomeTabActivity.awardChanceCallback(G.activityType);
				}
			}
		} else if (loadCode == SHARE_SUCCESS_CALLBACK) {
			boolean isError = handleRequestErro(data, "userModel", TipType.DIALOG);
			if (!isError) {
				UserModel userModel = getBeanData(data, UserModel.class);
				SharedPreferences.Editor prefEdit = sp.edit();
				// A missing count is treated as 0, so null gives 0 and 3 gives 3; the same value
				// goes to the home tab's coupon view and to PREF_TAG_COUPON_OBTAIN_COUNT.
				Integer couponObtainCount = userModel.getCouponObtainCount() == null ? 0 : userModel.getCouponObtainCount();
				CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(couponObtainCount);
				prefEdit.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", couponObtainCount);
				prefEdit.commit();
				AlertTools.showErrorMsgDialog(baseFragmentActivity, R.drawable.dialog_view_icon_success, null, "亲，恭喜您获得一次摇奖机会！");
			}
		} else if(loadCode == MORE_SETTING_TAG) {
			// A failed settings request leaves the stored preferences untouched, so setting()
			// keeps using earlier values or its defaults.
			boolean isError = handleRequestErro(data, "moreSettingModel", TipType.NO_CHECK_NO_TIP);
			if(!isError){
				MoreSettingModel moreSettingModel = getBeanData(data, MoreSettingModel.class);
				SharedPreferences.Editor prefEdit = sp.edit();
				// These four keys are the ones setting() and AboutFragment read back; commit
				// writes them synchronously before setting() applies them again.
				prefEdit.putInt("isShowCSMobile", moreSettingModel.getIsShowCSMobile());
				prefEdit.putString("csMobile", moreSettingModel.getCsMobile());
				prefEdit.putInt("isShowAttention", moreSettingModel.getIsShowAttention());
				prefEdit.putInt("isShowShare", moreSettingModel.getIsShowShare());
				prefEdit.commit();
				setting();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_item_attention:
				// Login is checked on each tap, not taken from the visibility set in onStart.
				if (UserHelper.isAlreadyLogin(getActivity().getApplicationContext())) {
					// 显示关注dialog.
					CebAttentionDialog cebAttentionDialog = new CebAttentionDialog(baseFragmentActivity, false);
					cebAttentionDialog.show();
				} else {
					// The flag is passed to the login screen, which is started for result under
					// ATTENTION_REQUESTCODE, so a result of LOGIN_SUCESS leads to the attention dialog in
					// onActivityResult.
					Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
					intent.putExtra("PREF_TAG_IS_FINISH_NOW", true);
					startActivityForResult(intent, ATTENTION_REQUESTCODE);
				}
				break;
			case R.id.more_item_share_friend:
				// Same flow as attention but with SHARE_REQUESTCODE, so onActivityResult opens the
				// share dialog after a successful login.
				if (UserHelper.isAlreadyLogin(getActivity().getApplicationContext())) {
					// 显示分享dialog.
					CebShareDialog cebShareDialog = new CebShareDialog(baseFragmentActivity, false);
					cebShareDialog.show();
				} else {
					Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
					intent.putExtra("PREF_TAG_IS_FINISH_NOW", true);
					startActivityForResult(intent, SHARE_REQUESTCODE);
				}
				break;
			case R.id.more_item_customer_service:
				CebCallDialog cebCallDialog = new CebCallDialog(getActivity(), false);
				cebCallDialog.show();
				break;
			case R.id.more_item_about_app:
				// About and password change are pushed onto the host's fragment stack with
				// animation; AboutFragment's back button pops it to return to this menu.
				Fragment fragment = new AboutFragment();
				baseFragmentActivity.addAnimFragmentToStack(fragment);
				break;
			case R.id.more_item_modify_passowrd:
				Fragment changePasswordFragment = new ChangePasswordFragment();
				baseFragmentActivity.addAnimFragmentToStack(changePasswordFragment);
				break;
			case R.id.more_item_exit_login:
				// Logout needs confirmation; 取消 only closes the dialog.
				final CebDialog dialog = new CebDialog(getActivity(), R.drawable.dialog_view_icon_tips, null, "您确定要退出登录？");
				dialog.addWhiteButton("取消", dialog.getJustCancelDialogClickListener());
				dialog.addPurpleButton("退出", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清除用户信息，再回到首页
						UserHelper.userLogout(baseFragmentActivity);
						Intent homeIntent = new Intent(baseFragmentActivity, CebHomeTabActivity.class);
						// 如果栈中已经存在这个Activity实例，就把相应的Activity上面的所有Activity都清理掉
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
						dialog.cancel();
					}
				});
				dialog.show();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes other than the two login requests are only passed on to the base class.
		switch(requestCode) {
			case SHARE_REQUESTCODE:
				switch (resultCode) {
				// Only LOGIN_SUCESS opens the share dialog after login. Any other result code, including a
				// cancelled login, does nothing.
				case LoginActivity.LOGIN_SUCESS:
					// 显示分享dialog.
					CebShareDialog cebShareDialog = new CebShareDialog(baseFragmentActivity, false);
					cebShareDialog.show();
					break;
				default:
					break;
				}
				break;
			case ATTENTION_REQUESTCODE:
				if (resultCode == LoginActivity.LOGIN_SUCESS) {
					// 显示关注dialog.
					new CebAttentionDialog(baseFragmentActivity, false).show();
				}
				break;
		}
		// super runs after the dialog handling for every request code, so the base class still
		// sees each result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 查询用户信息，用于判断是否可以摇奖，并获取摇奖次数
	 */
	private void queryUserInfo() {
		// The session id is sent as a GET parameter, and the QUERY_USER_INFO tag routes the
		// response to doInUI's award check.
		String sessionId = UserHelper.getSessionId(sp);
		String[] paramNames = new String[] { "sessionId" };
		String[] paramValues = new String[] { sessionId };
		String url = "https://lifepay.example/LifePayment/user/queryUserInfo.json";
		url = CebTools.addGetParam(url, paramNames, paramValues);
		Bundle bundle = getBundle(url, QUERY_USER_INFO);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}
	

	/**
	 * 分享成功后，后台检查，并发送优惠券
	 */
	private void shareSuccessCallback(String activityType) {
		// Sends the session id and the given activity type as GET parameters; the
		// SHARE_SUCCESS_CALLBACK tag makes doInUI store the returned coupon count and congratulate
		// the user.
		String sessionId = UserHelper.getSessionId(sp);
		final String[] paramNames = new String[] { "sessionId", "activityType" };
		final String[] paramValues = new String[] { sessionId, activityType };
		String url = "https://lifepay.example/LifePayment/user/sendCashCouponByActivityType.json";
		url = CebTools.addGetParam(url, paramNames, paramValues);
		Bundle bundle = getBundle(url, SHARE_SUCCESS_CALLBACK);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}
	
	/**
	 * 更多设置
	 */
	private void setting() {
		// 关注摇摇缴费，赠送N张摇奖机会
		int isShowAttention = sp.getInt("isShowAttention", 0);
		// Any nonzero value shows a hint, while 0 or a missing key hides it; for example,
		// isShowShare of 2 shows the share hint.
		attentionGiveCoupon.setVisibility(isShowAttention == 0 ? View.GONE : View.VISIBLE);
		// 分享摇摇缴费，赠送N张摇奖机会
		int isShowShare = sp.getInt("isShowShare", 0);
		shareGiveCoupon.setVisibility(isShowShare == 0 ? View.GONE : View.VISIBLE);
		// 客服中心
		int isShowCSMobile = sp.getInt("isShowCSMobile", 1);
		// Customer service has the reverse default: a missing key shows the row, but only exactly
		// 1 shows it, so stored 0 or 2 hide it.
		customerService.setVisibility(isShowCSMobile == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置标题栏
	 * 
	 */
	@Override
	protected void initTitleBar() {
		getTitleBar().getTitleView().setText("更多");
		showTitlebar();
	}	
}
