/*
 * Turns a response Bundle into an error flag: for DIALOG it first shows a dialog for transport
 * failures, then parses the JSON body and rewrites the bundle in place so callers find the
 * response code, message and model JSON under fixed keys. getBeanData then reads the rewritten
 * "responseData" with Gson.
 */
package com.soltaVia.cebUtils;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pellevel.PellevelTools;
import com.soltaVia.cebActivity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果处理（供非CebRootActivity/BaseFragmentActivity的页面使用，同CebRootActivity中的处理）
 */
public class RequestErrUtil {

	/**
	 * 解析请求数据，bundle中RESP_CODE_TAG为响应码，RESP_MSG_TAG为响应信息，responseData为modelName节点
	 * @return true 请求出错（网络问题、无数据或respCode非1000），false 成功
	 */
	public static boolean handleRequestErro(Context context, Bundle bundle, String modelName, TipType tipType) {
		// Stays true unless the body parses and respCode is "1000".
		boolean isError = true;

		// 只有DIALOG会提示网络错误，其他提示方式不提示
		if (TipType.DIALOG.equals(tipType)) {
			// The boolean result is ignored; the dialog is only a notice, and parsing goes on.
			handleHasNetErro(context, bundle);
		}

		try {
			String result = bundle.getString("responseData");
			if (result == null || "".equals(result)) {
				// The bundle is left unchanged when there is no body.
				return isError;
			}

			JSONObject resultJsonObj = new JSONObject(result);
			String respCode = resultJsonObj.optString("respCode", "");
			String respMsg = resultJsonObj.optString("respMsg", "");
			String modelJsonStr = null;
			if (modelName != null) {
				// A missing node gives null, so responseData becomes null and getBeanData returns
				// null.
				modelJsonStr = resultJsonObj.optString(modelName, null);
			}

			bundle.putString("RESP_CODE_TAG", respCode);
			bundle.putString("RESP_MSG_TAG", respMsg);
			// Replaces the raw body with the model node, so a second call on the same bundle
			// parses the node, not the whole response.
			bundle.putString("responseData", modelJsonStr);

			if ("1000".equals(respCode)) {
				isError = false;
			}
		} catch (JSONException e) {
			PellevelTools.writeLog(e);
			// On malformed JSON the bundle keeps its raw body, since the puts above were not
			// reached.
			isError = true;
		}
		return isError;
	}

	/**
	 * 以弹框提示请求错误（不处理无网络标识）
	 */
	private static boolean handleHasNetErro(Context context, Bundle data) {
		boolean isError = true;
		if (data.getBoolean("time_out_erro_tag")) {
			AlertTools.showErrorMsgDialog(context, R.drawable.dialog_view_icon_tips, "系统正忙！", "请稍后再试试吧亲！");
		} else if (data.getBoolean("service_erro_tag")) {
			AlertTools.showErrorMsgDialog(context, R.drawable.dialog_view_icon_cry, "系统正忙！", "请稍后再试试吧亲！");
		} else if (data.getBoolean("exception_tag") || data.getString("responseData") == null) {
			AlertTools.showErrorMsgDialog(context, R.drawable.dialog_view_icon_tips, "数据异常！", "获取数据失败，请稍后再试！");
		} else {
			isError = false;
		}
		return isError;
	}

	/**
	 * 取responseData对应的bean（日期按yyyy-MM-dd HH:mm:ss解析），无数据时返回null
	 */
	public static <T> T getBeanData(Bundle data, Class<T> className) {
		if (data == null) {
			return null;
		}
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// Gson returns null for a null string, so a bundle without data gives null.
		return gson.fromJson(data.getString("responseData"), className);
	}
}
