/*
 * Runs the first step of password recovery. A verification code is requested for the entered
 * phone, then phone and code are checked by the server, and on success ModifyPasswordActivity
 * opens with both values as extras. The mobile field carries the number between the click handler,
 * the code request and the check request. doInUI separates the two responses by "asyncTag", marks
 * the field a response code points to, and offers a no-network dialog whose button repeats the
 * request.
 */
package com.soltaVia.cebActivity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.ActivityManagerTool;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends CebRootActivity {
	private EditText etPhoneNum;

	private EditText etVerifyCode;

	private Button btnGetVerifyCode;

	/**
	 * Shared by both request kinds; each retry listener cancels whatever dialog the field holds
	 * when clicked.
	 */
	private CebDialog noNetDialog;

	private static final int LOAD_CODE_GET_VERIFY_CODE = 1;

	private static final int LOAD_CODE_VALIDATE_VERIFY_CODE = 2;

	/**
	 * Sent by reqGetCode instead of the field's live text; set on the code-button click and again
	 * in reqNextStep.
	 */
	private String mobile;

	/**
	 * 初始化控件引用
	 */
	@Override
	protected void initWidgetReference()
	{
		// 添加布局焦点(即移除edittext的焦点), 隐藏输入法
		LinearLayout retrievePasswordLayout = (LinearLayout) findViewById(R.id.retrieve_password_layout);
		retrievePasswordLayout.requestFocus();

		etPhoneNum = (EditText) findViewById(R.id.rp_et_phone_num);
		etVerifyCode = (EditText) findViewById(R.id.rp_et_verify_code);
		btnGetVerifyCode = (Button) findViewById(R.id.rp_btn_get_verify_code);
		btnGetVerifyCode.setOnClickListener(this);
		Button btnNext = (Button) findViewById(R.id.btn_next_step);
		btnNext.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 调用切换动画
		this.getWindow().setWindowAnimations(R.style.AnimationActivity_right);
		ActivityManagerTool acm = ActivityManagerTool.getInstance();
		acm.addActivity(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {

			case R.id.title_bar_btn_left:
				finish();
			break;

			case R.id.btn_next_step:

				// 输入参数验证
				Map<String, EditText> targetMap = new LinkedHashMap<String, EditText>();
				targetMap.put("mobile", etPhoneNum);
				targetMap.put("verifyCode", etVerifyCode);

				// 验证输入参数
				if (validateInputParamters(this, targetMap)) reqNextStep();
			break;

			case R.id.rp_btn_get_verify_code:
				// Focus moves to the code field even when validation then fails.
				etVerifyCode.requestFocus();
				// The number is captured before validation, so a no-network retry later resends
				// this same value even if the field has changed since.
				mobile = CebTools.getStringFromText(etPhoneNum);

				// 输入参数验证
				Map<String, EditText> targetMapValidate = new LinkedHashMap<String, EditText>();
				targetMapValidate.put("mobile", etPhoneNum);

				// 验证输入参数
				if (validateInputParamters(this, targetMapValidate)) reqGetCode();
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
					// Unlike the register screen's code request, this check passes "userModel",
					// though no bean is read afterwards.
					if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {
						// 成功
						// 倒计时获取验证按钮
						new GetVerifyCodeCountDownTimer(btnGetVerifyCode);

						CebDialog successDialog = new CebDialog(this, R.drawable.dialog_view_icon_success, "发送成功！",
								"亲，验证码已经发送到您的手机上啦，请注意查收！");
						successDialog.addPurpleButton("好的", successDialog.getJustCancelDialogClickListener());
						successDialog.show();

					} else {

						String respCode = data.getString("RESP_CODE_TAG");

						// Only code 7009 marks the phone field; the message is shown for every
						// error.
						if (respCode != null && respCode.equals("7009")) {
							showErrorEditText(this, etPhoneNum);
						}

						AlertTools.showErrorMsg(this, data);
					}
				} else {

					noNetDialog = AlertTools.showNoNetdDialog(this, new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							reqGetCode();
							noNetDialog.cancel();
						}
					});
				}
			break;

			case LOAD_CODE_VALIDATE_VERIFY_CODE:

				if (isHasNet(data)) {
					// The code is not kept from the request; it is read again from the field and
					// forwarded with the phone number to ModifyPasswordActivity.
					if (!handleRequestErro(data, null, TipType.DIALOG)) {
						// 成功
						String verifyCode = CebTools.getPureStringFromEditText(etVerifyCode);
						String phoneNum = CebTools.getPureStringFromEditText(etPhoneNum);
						Intent intent = new Intent(this, ModifyPasswordActivity.class);
						intent.putExtra("VERIFY_CODE_TAG", verifyCode);
						intent.putExtra("PHONE_NUM_TAG", phoneNum);
						startActivity(intent);
					} else {
						String respCode = data.getString("RESP_CODE_TAG");
						// The literal comes first, so a null code is handled: 7008 marks the phone
						// field, and anything else, null included, marks the code field.
						if ("7008".equals(respCode)) {
							showErrorEditText(this, etPhoneNum);
						} else {
							showErrorEditText(this, etVerifyCode);
						}
						AlertTools.showErrorMsg(this, data);
					}
				} else {

					noNetDialog = AlertTools.showNoNetdDialog(this, new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// The retry rebuilds the check from the current field contents.
							reqNextStep();
							noNetDialog.cancel();
						}
					});
				}
			break;
		}
	}

	// ---------------- Net model ----------------//

	/**
	 * 获取验证码
	 */
	private void reqGetCode() {
		// sendType "1" is used for recovery, while registration sends "0" plus isResend.
		String sendType = "1";
		String path = CebTools.addGetParam("http://lifepay.example/LifePayment/user/sendVerifyCode.json", new String[] {
				"mobile", "sendType" }, new String[] { mobile, sendType });
		Bundle bundle = getBundle(path, LOAD_CODE_GET_VERIFY_CODE);
		pellevelLoad.load(this, bundle);
	}

	/**
	 * 下一步
	 */
	private void reqNextStep()
	{
		// The phone is read with getPureStringFromEditText and the code with getStringFromText.
		// mobile is overwritten, so a no-network retry of the code request made afterwards uses
		// this value.
		mobile = CebTools.getPureStringFromEditText(etPhoneNum);
		String verifyCode = CebTools.getStringFromText(etVerifyCode);
		String[] paramNames = new String[] { "mobile", "verifyCode" };
		String[] paramValues = new String[] { mobile, verifyCode };
		String validatePath = CebTools.addGetParam("http://lifepay.example/LifePayment/user/validateVerifyCode.json", paramNames, paramValues);
		Bundle data = getBundle(validatePath, LOAD_CODE_VALIDATE_VERIFY_CODE);
		pellevelLoad.load(this, data);
	}

	@Override
	protected void onDestroy() {
		// Paired with addActivity in onCreate.
		ActivityManagerTool acm = ActivityManagerTool.getInstance();
		acm.removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void initTitleBar()
	{
		this.showTitlebar();
		this.getTitleBar().setTitle("验证注册手机");
		this.getTitleBar().setLeftButtonBackLooks(this);
	}

	@Override
	protected void initBottomMenuView()
	{
		this.hideBottomMenuView();
	}
}
