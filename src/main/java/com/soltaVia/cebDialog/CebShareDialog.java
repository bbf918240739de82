/*
 * A share dialog with a close icon and three share icons. A share icon starts ShareContentActivity
 * with a SHARE_TYPE_TAG extra that names the chosen target, then cancels. The close icon only
 * plays the dialog's closing animation through AlertTools.
 */
package com.soltaVia.cebDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.more.ShareContentActivity;
import com.soltaVia.cebUtils.AlertTools;

public class CebShareDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private LinearLayout part_anim_layout;

	public CebShareDialog(final Activity activity, boolean isNoCover) {
		super(activity, R.style.CebDialog);
		this.activity = activity;
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.share_dialog_view, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);

		// When isNoCover is true, the root background is made transparent.
		if (isNoCover) {
			dialogView.setBackgroundResource(R.color.transparent);
		}

		// 作为window的动画！
		part_anim_layout = (LinearLayout) dialogView.findViewById(R.id.part_anim_view_share);
		// Called with null at construction and with this dialog from the close icon. The same
		// part_anim_layout is used for both.
		AlertTools.controlDialogAnim(activity, part_anim_layout, null);

		// 取消叉叉
		ImageView iv_cancel = (ImageView) dialogView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);

		// 新浪微博
		ImageView btn_share_to_sina = (ImageView) findViewById(R.id.btn_share_to_sina);
		btn_share_to_sina.setOnClickListener(this);
		// 腾讯微博
		ImageView btn_share_to_qq = (ImageView) findViewById(R.id.btn_share_to_qq);
		btn_share_to_qq.setOnClickListener(this);
		// 微信
		ImageView btn_share_to_wei_xin = (ImageView) findViewById(R.id.btn_share_to_wei_xin);
		btn_share_to_wei_xin.setOnClickListener(this);
	}

	public void onClick(View view) {
		//设置intent
		Intent intent = new Intent(activity, ShareContentActivity.class);
		
		// A new intent is built first, and each share case only adds its tag. Sina is 1, QQ is 2
		// and WeiXin is 3.
		switch (view.getId()) {
		case R.id.iv_cancel:
			// 播放关闭动画
			AlertTools.controlDialogAnim(activity, part_anim_layout, this);
			// Returns before startActivity, so closing starts no activity.
			return;
		case R.id.btn_share_to_sina:
			// 分享给SINA
			intent.putExtra("SHARE_TYPE_TAG", 1);
			break;
		case R.id.btn_share_to_qq:
			// 分享给QQ
			intent.putExtra("SHARE_TYPE_TAG", 2);
			break;
		case R.id.btn_share_to_wei_xin:
			// 分享给WeiXin
			intent.putExtra("SHARE_TYPE_TAG", 3);
			break;
		default:
			break;
		}
		// Reached for every id except iv_cancel. The activity starts first, then the dialog
		// closes.
		activity.startActivity(intent);
		cancel();
	}
}
