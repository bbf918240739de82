/*
 * Shows the login screen. It prefills the phone number and, when remembering is on, the decrypted
 * saved password from shared preferences, and it opens a guide screen on the first visit. The
 * login button validates both fields, reqLogin sends the phone number and the Md5 hash of the
 * password, and doInUI handles the reply. On success saveLoginInfo writes the session data and
 * counters. The activity then finishes with LOGIN_SUCESS if started with PREF_TAG_IS_FINISH_NOW,
 * or otherwise opens the home tab.
 */
package com.soltaVia.cebActivity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.StudyActivity;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.ActivityManagerTool;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.Crypto;
import com.soltaVia.cebUtils.Md5;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebView.ClearableEditText;
import com.soltaVia.cebView.UnderlineTextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends CebRootActivity implements
		View.OnClickListener {
	/**
	 * Only one request type exists, so doInUI does not read the tag.
	 */
	private static final int LOAD_CODE_LOGIN = 1;

	/**
	 * 手机号码
	 */
	private ClearableEditText etPhoneNum;

	/**
	 * 密码
	 */
	private ClearableEditText etPwd;

	/**
	 * 是否保存密码
	 */
	private ToggleButton isSavePwdTB;
	/**
	 * Kept so the retry listener can close the dialog it belongs to.
	 */
	private CebDialog noNetDialog;
	//登录成功的标识
	public static final int LOGIN_SUCESS = 200;
	/**
	 * isSavePwdTB is assigned here and read later in onCreate, after super.onCreate, so this setup
	 * has to run first.
	 */
	@Override
	protected void initWidgetReference() {
		// 初始化相关控件
		// 忘记密码
		UnderlineTextView forgetPassword = (UnderlineTextView) findViewById(R.id.login_tv_retrive_password);
		forgetPassword.setOnClickListener(this);
		// 注册
		Button btnRegister = (Button) findViewById(R.id.l_btn_register);
		btnRegister.setOnClickListener(this);

		isSavePwdTB = (ToggleButton) findViewById(R.id.is_save_password_toggle);
		// 登 录
		Button btnLogin = (Button) findViewById(R.id.l_btn_login);
		btnLogin.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerTool.getInstance().addActivity(this);
		final LinearLayout loginLayout = (LinearLayout) findViewById(R.id.lor_ll_tab_login);
		loginLayout.setFocusable(true);
		loginLayout.setFocusableInTouchMode(true);
		// Touching the empty layout moves focus to it and hides the keyboard; returning false lets
		// the touch go on to other handlers.
		loginLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				loginLayout.requestFocus();
				if (loginLayout.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(loginLayout.getWindowToken(), 0); 
				}
				return false;
			}
		});

		// 手机号码
		etPhoneNum = (ClearableEditText) findViewById(R.id.login_et_phone_num);
		// The last logged-in number is restored with the cursor at its end; nothing is filled when
		// none is saved.
		String phoneNumber = sp.getString("PREF_TAG_MOBILE", null);
		if (phoneNumber != null) {
			etPhoneNum.setText(phoneNumber);
			etPhoneNum.setSelection(phoneNumber.length());
		}

		// 密码控件的设置
		etPwd = (ClearableEditText) findViewById(R.id.login_et_pwd);
		etPwd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					CebTools.hideSoftInput(LoginActivity.this, etPwd);
				}
				return false;
			}
		});
		// 初始化 控件
		boolean isSavePwd = sp.getBoolean("PREF_TAB_IS_SAVE_PWD",
				false);
		// When no password was stored, the default empty string is passed to Crypto.decrypt. The
		// cursor is moved only when the result is non-empty.
		if (isSavePwd) {
			String encryptedPassword = sp.getString("PREF_TAG_PWD",
					"");
			// 上次登录保存的密码
			String password = Crypto.decrypt(encryptedPassword);
			etPwd.setText(password);
			if (password.length() > 0) {
				etPwd.setSelection(password.length());
			}
		}
		isSavePwdTB.setChecked(isSavePwd);
		// This runs last so the guide screen opens on top of the set-up login form.
		firstEnterThisFragment();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 忘记密码
		case R.id.login_tv_retrive_password:
			intent = new Intent(this, RetrievePasswordActivity.class);
			startActivity(intent);
			break;
		// 注册
		case R.id.l_btn_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		// 登 录
		case R.id.l_btn_login:

			Map<String, EditText> targetMap = new LinkedHashMap<String, EditText>();
			targetMap.put("mobile", etPhoneNum);
			targetMap.put("pwd", etPwd);

			// Validation comes from the base class; the request is sent only if both fields pass.
			if (validateInputParamters(this, targetMap)) {
				reqLogin();
			}
			break;
		case R.id.title_bar_btn_left:
			startActivity(CebHomeTabActivity
					.getGoToCebHomeTabActivityIntent(this));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 网络请求返回后在UI中显示
	 */
	@Override
	public void doInUI(Bundle data) {
		if (isHasNet(data)) {
			if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {
				UserModel userModel = getBeanData(data, UserModel.class);
				// 保存用户登录的相关信息
				saveLoginInfo(userModel);
				// 跳转到主页
				if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("PREF_TAG_IS_FINISH_NOW")) {
					setResult(LOGIN_SUCESS);
					finish();
				} else {
					Intent intent = CebHomeTabActivity.getGoToCebHomeTabActivityIntent(this);
					startActivity(intent);
				}
				
			} else {
				AlertTools.showErrorMsg(this, data);
				String respCode = data.getString("RESP_CODE_TAG");
				// Response code 7008 marks the phone field; any other error code marks the
				// password field.
				showErrorEditText(this, "7008".equals(respCode) ? etPhoneNum
						: etPwd);
			}
		} else {
			// The retry button closes the dialog, then resends with the current field contents.
			noNetDialog = AlertTools.showNoNetdDialog(this,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							noNetDialog.cancel();
							reqLogin();
						}
					});
		}
	}

	/**
	 * 保存登录信息
	 * 
	 * @param userModel
	 */
	private void saveLoginInfo(UserModel userModel) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("PREF_TAG_UID", userModel.getUid());
		editor.putString("PREF_TAG_SESSION_ID",
				userModel.getSessionId());
		editor.putString("PREF_TAG_MOBILE", userModel.getMobile());
		// 保存是否保存密码
		editor.putBoolean("PREF_TAB_IS_SAVE_PWD",
				isSavePwdTB.isChecked());
		// 保存密码（未选择保存时清除已存的密码）
		String pwd = etPwd.getText().toString();
		String encryptedPassword = Crypto.encrypt(pwd);
		// When remembering is off, the stored password is overwritten with null, so a password
		// saved before is not kept.
		editor.putString("PREF_TAG_PWD", isSavePwdTB.isChecked() ? encryptedPassword : null);
		// 是否已经登录
		editor.putBoolean("PREF_TAG_IS_ALREADY_LOGIN", true);
		/**
		 * 优惠券数
		 */
		Integer couponTotalAmount = userModel.getCouponTotalAmount();
		// Missing counts are stored as 0; for example, a null coupon total writes 0 under
		// PREF_TAG_COUPON_TOTAL_AMOUNT.
		couponTotalAmount = null == couponTotalAmount ? 0 : couponTotalAmount;
		editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",
				couponTotalAmount);
		/**
		 * 实体卡
		 */
		Integer cardTotalAmount = userModel.getCardsTotalAmount();
		cardTotalAmount = null == cardTotalAmount ? 0 : cardTotalAmount;
		editor.putInt("cards_total_amount", cardTotalAmount);
		// 领取数
		Integer couponObtainCount = userModel.getCouponObtainCount();
		couponObtainCount = null == couponObtainCount ? 0 : couponObtainCount;
		// This requires the home tab's static instance to exist; the obtained-coupon count is
		// shown there as well as saved.
		CebHomeTabActivity.cebHomeTabActivity
				.initCouponObtainAmountView(couponObtainCount);
		editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT",
				couponObtainCount);
		// commit writes synchronously, so the session values are in place before doInUI leaves
		// this screen.
		editor.commit();
	}

	/**
	 * 请求登录
	 */
	private void reqLogin() {
		// 手机号码
		String mobile = CebTools.getPureStringFromEditText(etPhoneNum);
		// 密码
		String pwd = etPwd.getText().toString();

		// The password is used as typed, not through getPureStringFromEditText as the phone number
		// is, and only its Md5 hash is sent.
		String md5Pwd = Md5.getMd5(pwd);
		// 路径的组装
		String path = CebTools.addGetParam(
				"http://api.example/LifePayment/user/login.json", new String[] { "mobile",
				"pwd" }, new String[] { mobile, md5Pwd });
		// 获取数据包

		Bundle bundle = getBundle(path, LOAD_CODE_LOGIN);
		// 装载进
		pellevelLoad.load(this, bundle);

	}
	
	
	
	
	/**
	 * 首次进入时显示引导图
	 */
	private void firstEnterThisFragment() {
		// The "LoginActivity" flag defaults to true and is set false before the guide opens, so
		// the guide appears only on the first visit.
		boolean isFirstEnter = sp.getBoolean("LoginActivity", true);
		if(isFirstEnter){
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("LoginActivity", false);
			editor.commit();
			Intent studyIntent = new Intent(this, StudyActivity.class);
			studyIntent.putExtra("study_image", R.drawable.first_login);
			startActivity(studyIntent);
		}
	}

	@Override
	protected void onDestroy() {
		// This balances the addActivity call in onCreate.
		ActivityManagerTool.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key, like the title bar back button, goes to the home tab and closes the login
		// screen.
		startActivity(CebHomeTabActivity
				.getGoToCebHomeTabActivityIntent(this));
		finish();
	}
	

	
	@Override
	protected void initBottomMenuView() {
		hideBottomMenuView();
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		titleBarView.setTitle(R.string.title_label_dl);
		titleBarView.setLeftButtonBackLooks(this);
	}

}
