/*
 * Sets a new login password after a verification step. The phone number and verification code
 * arrive as intent extras under PHONE_NUM_TAG and VERIFY_CODE_TAG, and the user types the new
 * password twice. Submitting validates both fields, then reqModifyPassword sends the Md5 hashes
 * with the phone number and code, and the reply reaches doInUI. On success the phone number is
 * saved for the login screen, any remembered password is cleared and a dialog leads to
 * LoginActivity. A failure shows the server error, and a missing network offers a retry.
 */
package com.soltaVia.cebActivity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.ActivityManagerTool;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.Md5;
import com.soltaVia.cebUtils.TipType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 忘记密码页面
 * 
 */
public class ModifyPasswordActivity extends CebRootActivity
		 {
	private static final int LOAD_CODE_RETRIEVE_PASSWORD = 1;
	/**
	 * These are the extra keys the starting screen must use; a missing extra leaves verifyCode or
	 * phoneNum null.
	 */
	public static final String VERIFY_CODE_TAG = "VERIFY_CODE_TAG";
	public static final String PHONE_NUM_TAG = "PHONE_NUM_TAG";
	private EditText etPwd;
	private EditText etConfirmPwd;

	private String verifyCode;
	private CebDialog noNetDialog;

	private String phoneNum;

	@Override
	protected void initWidgetReference() {
		etPwd = (EditText) findViewById(R.id.mp_et_pwd);
		etConfirmPwd = (EditText) findViewById(R.id.mp_et_confirm_pwd);
		etConfirmPwd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					CebTools.hideSoftInput(ModifyPasswordActivity.this,
							etConfirmPwd);
				}
				return false;
			}
		});

		Button btnSubmit = (Button) findViewById(R.id.mp_btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		// The extras are read only here, once, and reused for every request including retries.
		verifyCode = getIntent().getStringExtra(VERIFY_CODE_TAG);
		phoneNum = getIntent().getStringExtra(PHONE_NUM_TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重置密码
		case R.id.mp_btn_submit:
			Map<String, EditText> targetMap = new LinkedHashMap<String, EditText>();
			// The insertion order new then confirm is kept by LinkedHashMap for the validator.
			targetMap.put("newPwd", etPwd);
			targetMap.put("confirmPwd", etConfirmPwd);
			if (validateInputParamters(this, targetMap)) {
				reqModifyPassword();
			}
			break;
		case R.id.title_bar_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void doInUI(Bundle data) {
		// The tag matched here is the code that reqModifyPassword passes to getBundle.
		switch (data.getInt("asyncTag")) {
		case LOAD_CODE_RETRIEVE_PASSWORD:
			if (isHasNet(data)) {
				if (!handleRequestErro(data, null, TipType.DIALOG)) {
					// Saving the phone under PREF_TAG_MOBILE makes LoginActivity prefill it on its
					// next start.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("PREF_TAG_MOBILE", phoneNum);
					// 密码重置成功后清除就密码
					if (sp.getBoolean("PREF_TAB_IS_SAVE_PWD", false)) {
						editor.putString("PREF_TAG_PWD", null);
					}
					editor.commit();
					final CebDialog resetDialog = new CebDialog(this,
							R.drawable.dialog_view_icon_key, "密码重置成功！",
							"亲，您的登录密码已重置！请牢记哦！");
					resetDialog.addPurpleButton("好的",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 跳到登录界面
									Intent loginIntent = new Intent(
											ModifyPasswordActivity.this,
											LoginActivity.class);
									startActivity(loginIntent);
									resetDialog.cancel();
								}
							});

					resetDialog.show();
				} else {
					AlertTools.showErrorMsg(this, data);
				}
			} else {
				// The retry button resends with the same extras and current fields, then closes
				// the dialog.
				noNetDialog = AlertTools.showNoNetdDialog(this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								reqModifyPassword();
								noNetDialog.cancel();
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求重置密码
	 */
	private void reqModifyPassword() {
		// The new password goes through getPureStringFromEditText, while the confirmation is read
		// as typed; both are hashed before sending.
		String pwd = CebTools.getPureStringFromEditText(etPwd);

		String confirmPwd = etConfirmPwd.getText().toString();

		String md5Pwd = Md5.getMd5(pwd);
		String md5ConfirmPwd = Md5.getMd5(confirmPwd);

		String paramNames[] = { "newPwd", "confirmPwd", "mobile",
				"verifyCode" };
		// The values are listed in the same order as paramNames, which is how each name is paired
		// with its value.
		String paramValues[] = { md5Pwd, md5ConfirmPwd, phoneNum, verifyCode };

		String path = CebTools.addGetParam(
				"http://api.example/LifePayment/user/changePwd.json", paramNames,
				paramValues);

		Bundle bundle = getBundle(path, LOAD_CODE_RETRIEVE_PASSWORD);
		pellevelLoad.load(this, bundle);
	}

	@Override
	protected void onDestroy() {
		// This balances the addActivity call in onCreate.
		ActivityManagerTool.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initBottomMenuView() {
		hideBottomMenuView();
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle(R.string.title_label_zhdlmm);
		getTitleBar().setLeftButtonBackLooks(this);
	}
}
