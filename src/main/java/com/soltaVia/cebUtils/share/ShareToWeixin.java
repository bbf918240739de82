/*
 * Shares text through another app's package; when shareByApp returns false it records
 * G.ShareStatus.NO_INSTALL and finishes the hosting Activity, so the page beneath can show the
 * notice.
 */
package com.soltaVia.cebUtils.share;

import android.app.Activity;
import android.content.Context;

import com.soltaVia.cebUtils.G;

/**
 * 分享到微信。未安装微信时置G.ShareStatus.NO_INSTALL并关闭分享页，由下层页面提示；
 * 已安装时以系统分享把文字交给微信。
 */
public class ShareToWeixin {

	public enum AppName {
		/** 微信好友 */
		weiXin,
		/** 朋友圈 */
		PYQ
	}

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	private final Context context;

	private ShareToWeixin(Context context) {
		this.context = context;
	}

	public static ShareToWeixin getInstance(Context context) {
		return new ShareToWeixin(context);
	}

	/**
	 * G.activityType is set before sharing, whatever the outcome. A Context that is not an
	 * Activity is never finished; only the status is recorded.
	 */
	public void shareSomeToWeiXin(AppName appName, String text) {
		G.activityType = "13";
		if (!ShareToTencentWeibo.shareByApp(context, WEIXIN_PACKAGE, text)) {
			G.shareStatus = G.ShareStatus.NO_INSTALL;
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}
}
