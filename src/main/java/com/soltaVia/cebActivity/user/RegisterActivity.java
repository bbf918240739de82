/*
 * Drives new-user sign-up. The phone field is validated and a verification code is requested; then
 * phone, code and two passwords are validated and submitted. The register button is usable only
 * while the agreement box is ticked. Both requests go through pellevelLoad with a load code, and
 * doInUI switches on the returned "asyncTag" to tell the two responses apart. Without network, a
 * dialog appears whose button reissues the same request, and a successful registration writes the
 * returned user data to sp before opening the success screen.
 */
package com.soltaVia.cebActivity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.ActivityManagerTool;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.Md5;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebView.ClearableEditText;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册Activity
 */
public class RegisterActivity extends CebRootActivity
{

	private ClearableEditText etPhoneNum;

	private ClearableEditText etVerifyCode;

	private ClearableEditText etPassword;

	private ClearableEditText etPasswordAgain;

	private Button btnGetVerifyCode;

	private Button btnRegister;

	/**
	 * Kept in fields so each retry listener can cancel the dialog it was shown from; there is one
	 * field per request kind.
	 */
	private CebDialog showNoNetDialog;

	private CebDialog noNetDialog;

	private CheckBox cbAgreeTreaty;

	/**
	 * Load codes passed to getBundle and read back as "asyncTag" in doInUI, so they must stay
	 * distinct.
	 */
	private static final int LOAD_CODE_GET_VERIFY_CODE = 1;

	private static final int LOAD_CODE_REGISTER = 2;

	/**
	 * 初始化控件引用
	 */
	@Override
	protected void initWidgetReference()
	{

		// 添加布局焦点(即移除edittext的焦点), 隐藏输入法
		LinearLayout registerLayout = (LinearLayout) findViewById(R.id.lor_ll_tab_register);
		registerLayout.requestFocus();
		etPhoneNum = (ClearableEditText) findViewById(R.id.lor_et_phone_num);
		etVerifyCode = (ClearableEditText) findViewById(R.id.lor_et_verify_code);
		etPassword = (ClearableEditText) findViewById(R.id.lor_et_password);
		etPasswordAgain = (ClearableEditText) findViewById(R.id.lor_et_password_again);

		// Enter on the last password field only hides the keyboard; returning false leaves the key
		// event to the default handling.
		etPasswordAgain.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					//隐藏软键盘
					CebTools.hideSoftInput(RegisterActivity.this, etPasswordAgain);
				}
				return false;
			}
		});


		btnGetVerifyCode = (Button) findViewById(R.id.lor_btn_get_verify_code);
		btnGetVerifyCode.setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.lor_btn_register);
		btnRegister.setOnClickListener(this);

		cbAgreeTreaty = (CheckBox) findViewById(R.id.register_cb_agree_treaty);
		// Ticking the agreement box is the only place in this class that enables the register
		// button and gives it the purple background; unticking disables it and turns it white.
		cbAgreeTreaty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btnRegister.setEnabled(isChecked);
				btnRegister.setClickable(isChecked);

				if (isChecked){
					btnRegister.setBackgroundResource(R.drawable.btn_bg_purple);
				} else {
					btnRegister.setBackgroundResource(R.drawable.btn_bg_white);
				}
			}
		});

		TextView tvPromotion = (TextView) findViewById(R.id.register_tv_promotion);
		tvPromotion.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 调用切换动画
		this.getWindow().setWindowAnimations(R.style.AnimationActivity_right);
		// Registered with ActivityManagerTool here and removed in onDestroy, so the two calls must
		// stay paired.
		ActivityManagerTool acm = ActivityManagerTool.getInstance();
		acm.addActivity(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId()) {

			case R.id.title_bar_btn_left:
				finish();
			break;

			case R.id.register_tv_promotion:
				intent = new Intent(this, RegisterProtocolActivity.class);
				startActivity(intent);
			break;

			case R.id.lor_btn_get_verify_code:

				// LinkedHashMap keeps insertion order, so fields reach validateInputParamters in
				// the order they are put, and the request is sent only if validation passes.
				Map<String, EditText> verifyCodeTargetMap = new LinkedHashMap<String, EditText>();
				verifyCodeTargetMap.put("mobile", etPhoneNum);

				// 验证输入参数
				if (validateInputParamters(this, verifyCodeTargetMap)) reqGetCode();
			break;

			case R.id.lor_btn_register:
				// All four fields are validated together before reqRegister runs.
				Map<String, EditText> targetMap = new LinkedHashMap<String, EditText>();
				targetMap.put("mobile", etPhoneNum);
				targetMap.put("verifyCode", etVerifyCode);
				targetMap.put("pwd", etPassword);
				targetMap.put("confirmPwd", etPasswordAgain);

				// 验证输入参数
				if (validateInputParamters(this, targetMap)) reqRegister();
			break;
		}
	}

	@Override
	public void doInUI(Bundle data)
	{
		int loadCode = data.getInt("asyncTag");
		switch (loadCode) {
			case LOAD_CODE_GET_VERIFY_CODE:
				if (isHasNet(data)) {
					// A false result from handleRequestErro is treated as success; this call
					// passes null where the register branch passes "userModel", and no bean is
					// read afterwards.
					if (!handleRequestErro(data, null, TipType.DIALOG)) {
						// 成功
						// 倒计时获取验证按钮
						new GetVerifyCodeCountDownTimer(btnGetVerifyCode);

						CebDialog successDialog = new CebDialog(this, R.drawable.dialog_view_icon_success,
								"发送成功",
								"亲，验证码已经发送到您的手机上啦，请注意查收！");
						successDialog.addPurpleButton("好的", successDialog.getJustCancelDialogClickListener());
						successDialog.show();

						//手机号输入框恢复原状
						etPhoneNum.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
					} else {

						String respCode = data.getString("RESP_CODE_TAG");
						// The phone field is first marked as an error; for response code 4002 its
						// normal background is put back at once, so that code shows only the
						// message.
						showErrorEditText(this, etPhoneNum);
						if (respCode != null && respCode.equals("4002")) {
							//手机号输入框恢复原状，不显示错误
							etPhoneNum.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
						}
						AlertTools.showErrorMsg(this, data);
					}

				} else {
					// Without network the phone field is marked, and the retry button resends the
					// code request with whatever the field holds at click time.
					showErrorEditText(this, etPhoneNum);
					showNoNetDialog = AlertTools.showNoNetdDialog(this, new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							reqGetCode();
							showNoNetDialog.cancel();
						}
					});
				}
			break;

			case LOAD_CODE_REGISTER:
				if (isHasNet(data)) {
					// Here the "userModel" key is passed, and the parsed UserModel is saved before
					// the success screen opens.
					if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {

						UserModel userModel = getBeanData(data, UserModel.class);

						// 保存注册信息
						saveRegisterInfo(userModel);

						//跳转到注册成功页面
						startActivity(new Intent(this, RegisterSuccessActivity.class));
					} else {

						String respCode = data.getString("RESP_CODE_TAG");

						// Only response code 4003 marks the verify-code field, but every error
						// still shows its message.
						if (respCode != null && respCode.equals("4003")) {
							showErrorEditText(this,etVerifyCode);
						}

						AlertTools.showErrorMsg(this, data);
					}

				} else {
					// The retry button reruns reqRegister, which rereads and rehashes all fields,
					// then cancels this dialog.
					noNetDialog = AlertTools.showNoNetdDialog(this, new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							reqRegister();
							noNetDialog.cancel();
						}
					});
				}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void reqGetCode()
	{
		String mobile = etPhoneNum.getText().toString();
		String sendType = "0";
		// sendType "0" with isResend "1" is fixed for sign-up; the retrieve-password screen sends
		// sendType "1" and no isResend.
		String isResend = "1";
		String path = CebTools.addGetParam("http://lifepay.example/LifePayment/user/sendVerifyCode.json", new String[] {
				"mobile", "sendType", "isResend" }, new String[] { mobile, sendType, isResend });
		Bundle bundle = getBundle(path, LOAD_CODE_GET_VERIFY_CODE);
		pellevelLoad.load(this, bundle);
	}

	/**
	 * 注册
	 */
	private void reqRegister()
	{
		//输入框获取字符串
		String mobile = CebTools.getPureStringFromEditText(etPhoneNum);
		String pwd = etPassword.getText().toString();
		String confirmPwd = etPasswordAgain.getText().toString();
		String verifyCode = CebTools.getPureStringFromEditText(etVerifyCode);
		String flag = "1"; //1注册

		//md5
		String md5Pwd = Md5.getMd5(pwd);
		String md5ConfirmPwd = Md5.getMd5(confirmPwd);

		String reqPath = CebTools.addGetParam("http://lifepay.example/LifePayment/user/register.json", new String[] {
				"mobile", "pwd", "confirmPwd", "verifyCode", "flag", "pla"}, new String[] { mobile,
				md5Pwd, md5ConfirmPwd, verifyCode, flag, "andr_cebbank" }
		);
		Bundle reqBundle = getBundle(reqPath, LOAD_CODE_REGISTER);
		pellevelLoad.load(this, reqBundle);
	}

	/**
	 * 保存注册信息
	 */
	private void saveRegisterInfo(UserModel userModel)
	{

		// sp comes from the base activity; every value is staged on one editor and written by the
		// single commit at the end.
		SharedPreferences.Editor editor = sp.edit();

		//uid
		editor.putString("PREF_TAG_UID", userModel.getUid());

		//sessionId
		editor.putString("PREF_TAG_SESSION_ID", userModel.getSessionId());

		//手机号
		editor.putString("PREF_TAG_MOBILE", userModel.getMobile());

		//领取现金券总额
		Integer couponTotalAmount = userModel.getCouponTotalAmount();
		// A null amount would throw when unboxed into putInt, so null is stored as 0; for example,
		// getCouponTotalAmount() returning null saves 0.
		couponTotalAmount = couponTotalAmount == null ? 0 : couponTotalAmount;
		editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", couponTotalAmount);

		//领取优惠券总额
		Integer cardTotalAmount = userModel.getCardsTotalAmount();
		cardTotalAmount = cardTotalAmount == null ? 0 : cardTotalAmount;
		editor.putInt("cards_total_amount", cardTotalAmount);

		//优惠券可领取次数(概率)
		Integer couponObtainCount = userModel.getCouponObtainCount();
		couponObtainCount = couponObtainCount == null ? 0 : couponObtainCount;
		// The obtain count is also pushed straight to the home tab view through its static
		// instance, alongside the stored value.
		CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(couponObtainCount);
		editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", couponObtainCount);

		// commit writes synchronously, so the values are stored before doInUI starts
		// RegisterSuccessActivity.
		editor.commit();
	}

	@Override
	protected void onDestroy()
	{
		ActivityManagerTool acm = ActivityManagerTool.getInstance();
		acm.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initTitleBar()
	{
		titleBarView.setTitle(R.string.title_label_zc);
		// This activity handles the left title button in onClick by finishing.
		titleBarView.setLeftButtonBackLooks(this);
	}

	@Override
	protected void initBottomMenuView()
	{
		hideBottomMenuView();
	}
}
