/*
 * Base for fragments that show a title bar above a content area and that turn a request-result
 * bundle into user prompts and parsed response fields. onCreateView inflates the shared layout,
 * stores the title bar and content container, then runs the hooks addViewToRoot, initTitleBar and
 * initWidgetReference in that order. The handleRequestErro overloads read status flags from the
 * bundle in a fixed priority and show a dialog or toast. The model-aware overloads then parse
 * responseData as JSON, write respCode and respMsg back under RESP_CODE_TAG and RESP_MSG_TAG, and
 * treat any code other than "1000" as an error. commonHandleRespMsgNon1000Erro reads RESP_MSG_TAG,
 * so it relies on one of those parses having run first.
 */
package com.soltaVia.cebActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebView.TitleBarView;
import com.pellevel.PellevelTools;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CebBaseFragment extends BaseFragment {
	protected ViewGroup content;
	protected BaseFragmentActivity baseFragmentActivity;
	public TitleBarView titleBarView;

	protected abstract void initTitleBar();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseFragmentActivity or this cast throws ClassCastException; the
		// stored activity is the context for every error dialog below.
		baseFragmentActivity = (BaseFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_base_title_bar, container,
				false);
		titleBarView = (TitleBarView) v.findViewById(R.id.tbv_title_bar);
		content = (ViewGroup) v.findViewById(R.id.base_content);
		// Called before initTitleBar, so by the time either hook runs, titleBarView and content
		// are already assigned.
		addViewToRoot(content);
		initTitleBar();
		initWidgetReference(v);
		return v;
	}

	/**
	 * Empty hook; subclasses override it to look up their own views in the inflated root v.
	 */
	protected void initWidgetReference(View v) {
	}

	/**
	 * 检测是否有网络，true 有网络 false 无网络（data 为空时视为无网络）
	 * 
	 * @param data
	 * @return
	 */
	protected boolean isHasNet(Bundle data) {
		boolean isHasNet = false;
		if (data != null) {
			// Bundle.getBoolean returns false for a missing key, so a bundle without the flag
			// counts as online.
			if (!data.getBoolean("no_network_tag")) {
				isHasNet = true;
			}
		}
		return isHasNet;
	}

	/**
	 * @param data
	 *            包含相应数据的bundle
	 * @param modelName
	 *            取出响应agreement 里的javaBean，如果不需要，则置空
	 * @return 是否有异常标志，false:无异常 true:有异常,如果有异常，则需要有异常处理流程
	 */
	@Deprecated
	protected boolean handleRequestErro(Bundle data, String modelName) {
		// Starts false, but the first call sets it, so a null data returns true from that call and
		// the failed read that follows leaves it true. A body that is not JSON is an error too.
		boolean isHasError = false;
		try {
			isHasError = handleRequestErro(data);
			// 解析该对象
			String result = data
					.getString("responseData");
			JSONObject resultJsonObj = new JSONObject(result);
			String respCode = resultJsonObj.optString("respCode", "");
			String respMsg = resultJsonObj.optString("respMsg", "");
			String modelJsonStr = null;
			if (modelName != null) {
				modelJsonStr = resultJsonObj.optString(modelName, null);
			}
			// responseData is overwritten with the model's JSON, or with null when modelName is
			// null or the key is absent.
			data.putString("RESP_CODE_TAG", respCode);
			data.putString("RESP_MSG_TAG", respMsg);
			data.putString("responseData",
					modelJsonStr);
			// Replaces the earlier result, so from here only respCode decides.
			isHasError = !"1000".equals(respCode);
		} catch (JSONException e) {
			PellevelTools.writeLog(e);
			isHasError = true;
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
		return isHasError;
	}

	/**
	 * 
	 * @param data
	 *            包含相应数据的bundle
	 * @param modelName
	 *            取出响应agreement 里的javaBean，如果不需要，则置空
	 * @param tipTypeTag
	 *            异常提示的方式
	 * @return 是否有异常标志，false:无异常 true:有异常,如果有异常，则需要有异常处理流程
	 */

	protected boolean handleRequestErro(Bundle data, String modelName,
			TipType tipTypeTag) {
		// Stays true unless the body parses and respCode is "1000": {"respCode":"1000"} gives
		// false, {"respCode":"2001"} gives true, and a null body keeps true.
		boolean isHasError = true;
		try {
			// The return value is not used; this call only shows the prompt, and the outcome comes
			// from the parse below.
			handleRequestErro(data, tipTypeTag);
			// 解析该对象
			String result = data
					.getString("responseData");
			if (result != null) {
				JSONObject resultJsonObj = new JSONObject(result);
				String respCode = resultJsonObj.optString("respCode", "");
				String respMsg = resultJsonObj.optString("respMsg", "");
				// Unlike the deprecated overload, responseData is replaced only when modelName is
				// given; it becomes null if that key is absent.
				if (modelName != null) {
					String modelJsonStr = resultJsonObj.optString(modelName,
							null);
					data.putString("responseData",
							modelJsonStr);
				}
				data.putString("RESP_CODE_TAG", respCode);
				data.putString("RESP_MSG_TAG", respMsg);
				isHasError = !"1000".equals(respCode);
			}

		} catch (JSONException e) {
			// A body that is not JSON leaves isHasError at its starting true.
			PellevelTools.writeLog(e);
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
		return isHasError;
	}

	/**
	 * The first set flag wins: no network, then timeout, then service error, then an exception
	 * flag or missing body. A null data returns true with no prompt, and so does NO_TIP. A null
	 * tipType matches neither DIALOG nor TOAST, so nothing is shown.
	 */
	protected boolean handleRequestErro(Bundle data, TipType tipType) {
		boolean isHasError = true;
		if (data != null) {
			if (data.getBoolean("no_network_tag")) {
				if (!TipType.NO_TIP.equals(tipType)) {
					if (TipType.DIALOG.equals(tipType)) {
						AlertTools
								.showErrorMsgDialog(
										baseFragmentActivity,
										R.drawable.dialog_view_icon_tips,
										"网络不给力啊亲！",
										"联网失败,建议您检查网络之后再试试！");
					} else if (TipType.TOAST.equals(tipType)) {
						showToast("没有可用的网络连接，请进行网络设置！");
					}

				}
			} else if (data.getBoolean("time_out_erro_tag")) {
				if (!TipType.NO_TIP.equals(tipType)) {
					if (TipType.DIALOG.equals(tipType)) {
						AlertTools
								.showErrorMsgDialog(
										baseFragmentActivity,
										R.drawable.dialog_view_icon_tips,
										"网络不给力啊亲！",
										"联网失败,建议您检查网络之后再试试！");
					} else if (TipType.TOAST.equals(tipType)) {
						showToast("连接网络超时，请稍后再试！");
					}
				}
			} else if (data.getBoolean("service_erro_tag")) {
				if (!TipType.NO_TIP.equals(tipType)) {
					if (TipType.DIALOG.equals(tipType)) {
						AlertTools
								.showErrorMsgDialog(
										baseFragmentActivity,
										R.drawable.dialog_view_icon_cry,
										"系统正忙！",
										"请稍后再试试吧亲！");
					} else if (TipType.TOAST.equals(tipType)) {
						showToast("服务器不可用，请稍后再试！");
					}
				}
			} else {
				String responseData = data
						.getString("responseData");
				// An exception flag or a missing body both count as a data error.
				if (data.getBoolean("exception_tag")
						|| responseData == null) {
					// 需要逻辑处理的异常显示
					if (!TipType.NO_TIP.equals(tipType)) {
						if (TipType.DIALOG.equals(tipType)) {
							AlertTools
									.showErrorMsgDialog(
											baseFragmentActivity,
											R.drawable.dialog_view_icon_tips,
											"数据异常！",
											"获取数据失败，请稍后再试！");
						} else if (TipType.TOAST.equals(tipType)) {
							showToast("获取数据失败，请稍后再试！");
						}
					}
				} else {// 返回数据正常
					// This is the only path that returns false.
					isHasError = false;
					PellevelTools.writeLog("接口返回的数据:" + responseData);
				}
			}
		}
		return isHasError;
	}

	@Override
	@Deprecated
	protected boolean handleRequestErro(Bundle data) {
		// Uses the same flag order as the TipType overload, but always shows a dialog.
		boolean isHasError = true;
		if (data != null) {
			if (data.getBoolean("no_network_tag")) {
				AlertTools
						.showErrorMsgDialog(
								baseFragmentActivity,
								R.drawable.dialog_view_icon_tips,
								"网络不给力啊亲！",
								"联网失败,建议您检查网络之后再试试！");
			} else if (data.getBoolean("time_out_erro_tag")) {
				AlertTools
						.showErrorMsgDialog(
								baseFragmentActivity,
								R.drawable.dialog_view_icon_tips,
								"网络不给力啊亲！",
								"联网失败,建议您检查网络之后再试试！");
			} else if (data.getBoolean("service_erro_tag")) {
				AlertTools
						.showErrorMsgDialog(
								baseFragmentActivity,
								R.drawable.dialog_view_icon_cry,
								"系统正忙！",
								"请稍后再试试吧亲！");
			} else {
				String responseData = data
						.getString("responseData");
				if (data.getBoolean("exception_tag")
						|| responseData == null) {
					// 需要逻辑处理的异常显示
					AlertTools
							.showErrorMsgDialog(
									baseFragmentActivity,
									R.drawable.dialog_view_icon_tips,
									"数据异常！",
									"获取数据失败，请稍后再试！");
				} else {// 返回数据正常
					isHasError = false;
					PellevelTools.writeLog("接口返回的数据:" + responseData);
				}
			}
		}
		return isHasError;
	}

	protected void commonHandleRespMsgNon1000Erro(String msgExtra, Bundle data) {
		// RESP_MSG_TAG is present only after a model-aware parse; without it nothing is shown. A
		// null data throws here.
		String respMsg = data.getString("RESP_MSG_TAG");
		if (respMsg != null) {
			String toastMsg = "";
			if (msgExtra != null) {
				toastMsg += msgExtra;
				toastMsg += ",";
			}
			// For example, msgExtra "Login" and respMsg "bad password" give "Login,bad password".
			toastMsg += respMsg;
			showToast(toastMsg);
		}
	}

	protected void hideTitlebar() {
		// titleBarView is assigned only in onCreateView, so calling this before then throws
		// NullPointerException.
		titleBarView.setVisibility(View.GONE);
	}

	protected void showTitlebar() {
		titleBarView.setVisibility(View.VISIBLE);
	}

	protected TitleBarView getTitleBar() {
		return titleBarView;
	}
}
