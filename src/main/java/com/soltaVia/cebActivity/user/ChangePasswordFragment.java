/*
 * Lets a logged-in user change the login password from inside MoreActivity. A submit click has the
 * host activity validate the three fields. reqChangePassword then hashes the fields and sends a
 * GET request tagged LOAD_CODE_CHANGE_PWD, and the reply comes back through doInUI. On success the
 * remembered password is cleared, the user is logged out and a dialog sends them to LoginActivity.
 * On failure the error is marked on the old-password field, and with no network a dialog offers to
 * resend the request.
 */
package com.soltaVia.cebActivity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.more.MoreActivity;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.Md5;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改登录密码
 * 
 */
public class ChangePasswordFragment extends CebBaseFragment {
	/**
	 * 相关的网络标签
	 */
	private static final int LOAD_CODE_CHANGE_PWD = 1;
	/**
	 * 原始密码
	 */
	private EditText etOldPwd;
	/**
	 * 新密码
	 */
	private EditText etNewPwd;
	/**
	 * 确认密码
	 */
	private EditText etConfirmPwd;
	/**
	 * Kept in a field so the retry button's listener can close the same dialog that
	 * showNoNetdDialog returned.
	 */
	private CebDialog noNetDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		etOldPwd = (EditText) view.findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
		etConfirmPwd = (EditText) view.findViewById(R.id.et_confirm_pwd);
		// The listener checks only keyCode and not the action, so hideSoftInput can run for both
		// the down and the up event of one Enter press; returning false leaves the key to the
		// field's normal handling.
		etConfirmPwd.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					CebTools.hideSoftInput(getActivity(), etConfirmPwd);
				}
				return false;
			}
		});

		Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重置密码
		case R.id.btn_submit:
			// LinkedHashMap keeps insertion order, so the validator receives the fields as old,
			// new, confirm, matching the screen.
			Map<String, EditText> targetMap = new LinkedHashMap<String, EditText>();
			targetMap.put("pwd", etOldPwd);
			targetMap.put("newPwd", etNewPwd);
			targetMap.put("confirmPwd", etConfirmPwd);
			// The cast requires the host to be MoreActivity; any other host throws
			// ClassCastException here and in doInUI.
			if (((MoreActivity) getActivity()).validateInputParamters(
					getActivity(), targetMap)) {
				reqChangePassword();
			}
			break;
		// Reached from the title bar back button, whose clicks initTitleBar routes to this
		// listener.
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void doInUI(Bundle data) {
		// The tag matched here is the code that reqChangePassword passes to getBundle.
		switch (data.getInt("asyncTag")) {
		case LOAD_CODE_CHANGE_PWD:
			if (isHasNet(data)) {
				// A false result from handleRequestErro is the success path.
				if (!handleRequestErro(data, null, TipType.DIALOG)) {
					// 密码重置成功后清除就密码
					if (sp.getBoolean("PREF_TAB_IS_SAVE_PWD", false)) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("PREF_TAG_PWD", null);
						editor.commit();
					}
					UserHelper.userLogout(baseFragmentActivity);
					final CebDialog resetDialog = new CebDialog(getActivity(),
							R.drawable.dialog_view_icon_key, "密码重置成功！",
							"亲，您的登录密码已重置！请牢记哦！");
					resetDialog.addPurpleButton("好的",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 跳到登录界面
									Intent loginIntent = new Intent(
											getActivity(), LoginActivity.class);
									// With this extra set, LoginActivity finishes with its result
									// after a successful login instead of opening the home tab.
									loginIntent.putExtra(
											"PREF_TAG_IS_FINISH_NOW", true);
									startActivity(loginIntent);
									resetDialog.cancel();
									((MoreActivity) getActivity())
											.popTopFragment();
								}
							});
					resetDialog.show();
				} else {
					// The failure is marked on the old-password field.
					AlertTools.showErrorMsg(getActivity(), data);
					((MoreActivity) getActivity())
							.showErrorEditText(getActivity(), etOldPwd);
				}

			} else {
				// The retry button resends the request from the current field contents, then
				// closes the dialog.
				noNetDialog = AlertTools.showNoNetdDialog(getActivity(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								reqChangePassword();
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
	 * 请求修改密码
	 */
	private void reqChangePassword() {
		// All three entered values are hashed with Md5 before going into the query. The session id
		// is read from the shared preferences.
		String sessionId = UserHelper.getSessionId(sp);
		String oldPwd = CebTools.getPureStringFromEditText(etOldPwd);
		String newPwd = CebTools.getPureStringFromEditText(etNewPwd);
		String confirmPwd = CebTools.getPureStringFromEditText(etConfirmPwd);

		String md5OldPwd = Md5.getMd5(oldPwd);
		String md5NewPwd = Md5.getMd5(newPwd);
		String md5ConfirmPwd = Md5.getMd5(confirmPwd);

		String paramNames[] = { "sessionId", "oldPwd", "newPwd", "confirmPwd" };
		String paramValues[] = { sessionId, md5OldPwd, md5NewPwd,
				md5ConfirmPwd };
		String path = CebTools.addGetParam(
				"http://api.example/LifePayment/user/changePwd.json", paramNames,
				paramValues);
		Bundle data = getBundle(path, LOAD_CODE_CHANGE_PWD);
		pellevelLoad.load(getActivity(), data);
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle("修改登录密码");
		// Passing this routes the left button's click to onClick as title_bar_btn_left.
		getTitleBar().setLeftButtonBackLooks(this);
	}
}
