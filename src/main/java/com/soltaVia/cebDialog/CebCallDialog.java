/*
 * Dialog showing a customer-service number read from default preferences; the call button opens
 * the dialer with that number and closes the dialog, and the close icon goes through AlertTools
 * instead.
 */
package com.soltaVia.cebDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.AlertTools;

/**
 * 客服中心：显示客服电话，点击后打开拨号界面（ACTION_DIAL，不需要拨打电话权限）
 */
public class CebCallDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private LinearLayout part_anim_layout;
	/**
	 * Read once at construction, so a later change to the stored number shows only in a new
	 * dialog.
	 */
	private String mobile;

	public CebCallDialog(Activity activity, boolean isNoCover) {
		super(activity, R.style.CebDialog);
		this.activity = activity;
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.call_dialog_view, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);

		if (isNoCover) {
			dialogView.setBackgroundResource(R.color.transparent);
		}

		// 作为window的动画！
		part_anim_layout = (LinearLayout) dialogView.findViewById(R.id.part_anim_view);
		AlertTools.controlDialogAnim(activity, part_anim_layout, null);

		// 取消叉叉
		ImageView iv_cancel = (ImageView) dialogView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);

		// 客服电话由MoreItemFragment从更多设置中保存，与AboutFragment使用同一默认值
		mobile = PreferenceManager.getDefaultSharedPreferences(activity).getString("csMobile", "010-00000000");
		Button btn_call = (Button) dialogView.findViewById(R.id.btn_call);
		// The label and the dial URI use the same string: a stored "010-00000000" gives the URI
		// "tel:010-00000000".
		btn_call.setText("拨打客服电话 " + mobile);
		btn_call.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_cancel:
			// 播放关闭动画
			AlertTools.controlDialogAnim(activity, part_anim_layout, this);
			// The return skips the immediate cancel() below.
			return;
		case R.id.btn_call:
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
			break;
		default:
			break;
		}
		// Reached after dialing or any other click, closing the dialog straight away.
		cancel();
	}
}
