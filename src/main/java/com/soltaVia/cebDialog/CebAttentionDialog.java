/*
 * Dialog with a close icon and two follow buttons. Either follow button records an activity type
 * in G, marks G.shareStatus as success, opens the matching public page through ACTION_VIEW, and
 * closes the dialog at once; the close icon instead goes through AlertTools. Crediting a chance is
 * left to the page that reads G on resume.
 */
package com.soltaVia.cebDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.G;

/**
 * 关注摇摇缴费，赠送摇奖机会<br>
 * 打开官方微博页面供用户关注，并记下活动类型（9 新浪关注，10 腾讯关注）。
 * 回到页面后由 onResume 按 G.shareStatus 查询用户信息，后台判定是否赠送机会。
 */
public class CebAttentionDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private LinearLayout part_anim_layout;

	public CebAttentionDialog(Activity activity, boolean isNoCover) {
		super(activity, R.style.CebDialog);
		this.activity = activity;
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.attention_dialog_view, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);

		// When set, the root view's own background is replaced by transparent.
		if (isNoCover) {
			dialogView.setBackgroundResource(R.color.transparent);
		}

		// 作为window的动画！
		part_anim_layout = (LinearLayout) dialogView.findViewById(R.id.part_anim_view_attention);
		AlertTools.controlDialogAnim(activity, part_anim_layout, null);

		// 取消叉叉
		ImageView iv_cancel = (ImageView) dialogView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);

		// 关注新浪微博
		ImageView btn_attention_official_sina = (ImageView) dialogView.findViewById(R.id.btn_attention_official_sina);
		btn_attention_official_sina.setOnClickListener(this);
		// 关注腾讯微博
		ImageView btn_attention_official_qq = (ImageView) dialogView.findViewById(R.id.btn_attention_official_qq);
		btn_attention_official_qq.setOnClickListener(this);
	}

	public void onClick(View view) {
		String url;
		// Any id other than the two follow buttons, which here means the close icon, falls to
		// default.
		switch (view.getId()) {
		case R.id.btn_attention_official_sina:
			url = "http://weibo.cn/sampleaccount";
			G.activityType = "9";
			break;
		case R.id.btn_attention_official_qq:
			url = "http://t.qq.com/sampleaccount";
			G.activityType = "10";
			break;
		default:
			// 播放关闭动画
			AlertTools.controlDialogAnim(activity, part_anim_layout, this);
			return;
		}
		// Set as soon as the page is opened; the resuming page acts on this status together with
		// activityType.
		G.shareStatus = G.ShareStatus.SHARE_SUCCESS;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// cancel() closes the dialog directly, without the AlertTools call used by the close icon.
		cancel();
	}
}
