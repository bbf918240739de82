/*
 * Builds and shows CebDialog alerts: fixed no-network prompts, plain error boxes, and error boxes
 * decoded from a response Bundle. In that Bundle, RESP_CODE_TAG picks the branch and RESP_MSG_TAG
 * holds plain text or "icon|title|content". getDailogIconResourceId turns the icon part into a
 * drawable, and controlDialogAnim plays enter or exit animations on a dialog's view.
 */
package com.soltaVia.cebUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务于所有activity的提示框
 */
public class AlertTools { 
	
	/**
	 * 展示无网络，并提供点击事件
	 * @param cxtNow 当前需要加载的context
	 * @return
	 */
	public static CebDialog showNoNetdDialog(Context cxtNow,View.OnClickListener clickOK) {
		final CebDialog dialogPrepared = new CebDialog(cxtNow,
				R.drawable.dialog_view_icon_tips, "网络不给力啊亲！", "联网失败，建议您检查网络后再试试！");
		// Cancel only closes the dialog; the retry button runs clickOK as given, and the returned
		// dialog lets the caller dismiss it.
		dialogPrepared.addWhiteButton("取消", dialogPrepared
				.getJustCancelDialogClickListener());
		dialogPrepared.addPurpleButton("再试一次",clickOK);
		dialogPrepared.show();
		return dialogPrepared;
	}
	/**
	 * 展示无网络
	 * @param cxtNow 当前需要加载的context
	 * @return
	 */
	public static CebDialog noNetdDialog(Context cxtNow,View.OnClickListener clickOK) {
		final CebDialog dialogPrepared = new CebDialog(cxtNow,
				R.drawable.dialog_view_icon_tips, "网络不给力啊亲！", "联网失败，建议您检查网络后再试试！");
		dialogPrepared.addPurpleButton("好的", clickOK);
		dialogPrepared.show();
		return dialogPrepared;
	}
	/**
	 * 展示错误信息
	 */
	public static void showErrorMsgDialog(Context cxtNow,int iconID,String title,String ErrorMsg){
		final CebDialog dialogPrepared = new CebDialog(cxtNow,
				iconID, title, ErrorMsg);
		dialogPrepared.addPurpleButton("好的", dialogPrepared
				.getJustCancelDialogClickListener());
		dialogPrepared.show();
		return;
	}
	public static void showErrorMsg(Context cxtNow,Bundle bundle){
		final String code = bundle.getString("RESP_CODE_TAG");
		final String msg = bundle.getString("RESP_MSG_TAG");
		int dialogIconID = R.drawable.dialog_view_icon_cry;
		String dialogTitle = "";
		String dialogContent = "";
		// A null or empty code shows nothing. Code 2002 opens the home tab activity instead of a
		// dialog, and code 1000 skips message parsing, so its dialog shows the cry icon with empty
		// title and content.
		if (code != null && !"".equals(code)) {
			if ("2002".equals(code)) {
				Intent gotoIntent = CebHomeTabActivity.getGoToCebHomeTabActivityIntent(cxtNow);
				cxtNow.startActivity(gotoIntent);
				return;
			}
			String[] messageArray = null;
			if(code!=null&&!"1000".equals(code)){
				if (msg != null) {
					// The pipe is escaped because split takes a regex. "3|Try later|Server busy"
					// gives three parts: key icon, title "Try later", content "Server busy";
					// "Server busy" alone gives one part, shown as content under the cry icon with
					// no title.
					messageArray = msg.split("\\|");
				}
				if (messageArray != null) {
					if (messageArray.length == 3) {
						dialogIconID = AlertTools.getDailogIconResourceId(messageArray[0]);
						dialogTitle = messageArray[1];
						dialogContent = messageArray[2];
					} else {
						dialogContent = messageArray[0];
					}
				}
			}
			CebDialog dialog = new CebDialog(cxtNow,
					dialogIconID, dialogTitle, dialogContent);
			dialog.addPurpleButton("好的", dialog
					.getJustCancelDialogClickListener());
			dialog.show();
			return;
		}
	}
	/**
	 * 展示错误信息（不带跳转的方法）
	 * @param cxtNow
	 * @param bundle
	 * @param clickOK
	 */
	public static CebDialog showErrorMsg(Context cxtNow,Bundle bundle,View.OnClickListener clickOK){
		final String code = bundle.getString("RESP_CODE_TAG");
		final String msg = bundle.getString("RESP_MSG_TAG");
		int dialogIconID = R.drawable.dialog_view_icon_cry;
		String dialogTitle = "";
		String dialogContent = "";
		// Decoding matches the two-argument overload, but nothing navigates: codes 2002 and 1000,
		// a null or empty code, and a null message all return null with no dialog, so callers must
		// null-check the result.
		if (code != null && !"".equals(code)) {
			if ("2002".equals(code)) {
				return null;
			}
			String[] messageArray = null;
			if(code!=null&&!"1000".equals(code)){
				if (msg != null) {
					messageArray = msg.split("\\|");
				}else{
					return null;
				}
				if (messageArray.length == 3) {
					dialogIconID = AlertTools.getDailogIconResourceId(messageArray[0]);
					dialogTitle = messageArray[1];
					dialogContent = messageArray[2];
				} else {
					dialogContent = messageArray[0];
				}
			CebDialog dialog = new CebDialog(cxtNow,
					dialogIconID, dialogTitle, dialogContent);
			// The OK button runs clickOK in place of the cancel listener used by the other
			// overload.
			dialog.addPurpleButton("好的",clickOK);
			dialog.show();
			return dialog;
			}
		}
		return null;
	}
	public static String analyBundleMsg(Bundle bundle){
		final String code = bundle.getString("RESP_CODE_TAG");
		final String msg = bundle.getString("RESP_MSG_TAG");
		String dialogContent = "";
		// Only the content part comes back: "2|City|Not served" yields "Not served", a message
		// without three parts yields its first part, and code 1000, a null or empty code or a null
		// message yield "".
		if (code != null && !"".equals(code)&&!"1000".equals(code) && msg != null) {
			String[] messageArray = msg.split("\\|");
			if (messageArray.length == 3) {
				dialogContent = messageArray[2];
			} else {
				 dialogContent = messageArray[0];
			}
		}
		return dialogContent;
	}
	/**
	 * 这是获取图片编号的方法。
	 * @param strIconNo
	 * @return
	 */
	public static int getDailogIconResourceId(String strIconNo) {
		// Null or empty input returns 0, not a drawable; "1" to "6" map to fixed icons and any
		// other integer, such as "9", to the tips icon. Integer.parseInt throws
		// NumberFormatException for non-numeric text.
		int iconId = 0;
		if (strIconNo == null || "".equals(strIconNo))
			return iconId;
		switch (Integer.parseInt(strIconNo)) {
		case 1:
			iconId = R.drawable.dialog_view_icon_cry;
			break;
		case 2:
			iconId = R.drawable.dialog_view_icon_city;
			break;
		case 3:
			iconId = R.drawable.dialog_view_icon_key;
			break;
		case 4:
			iconId = R.drawable.dialog_view_icon_time;
			break;
		case 5:
			iconId = R.drawable.dialog_view_icon_phone;
			break;
		case 6:
			iconId = R.drawable.dialog_view_icon_success;
			break;
		default:
			iconId = R.drawable.dialog_view_icon_tips;
		}
		return iconId;
	}
	/**
	 * 控制dialog场景动画
	 * @param context
	 * @param dialogView
	 * @param dialogSource
	 */
	public static void controlDialogAnim(final Context context,
			final View dialogView, final Dialog dialogSource) {
		// A null dialog means entering, so only the enter animation plays. A non-null dialog means
		// leaving: the exit animation plays and a one-shot Timer dismisses the dialog 400 ms short
		// of the animation's duration, then cancels itself. A null view does nothing.
		if (dialogSource == null && dialogView != null) {
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.dialog_enter);
			dialogView.startAnimation(animation);
		} else if (dialogSource != null && dialogView != null) {//退出
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.dialog_exit);
			dialogView.startAnimation(animation);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					dialogSource.dismiss();
					timer.cancel();
				}
			}, animation.getDuration() - 400);
		}
	}
}
