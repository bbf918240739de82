/*
 * Shares text to one specific app. authChecked records activity type 12 and hands the text to that
 * app; if the app is absent, the share status becomes NO_INSTALL and the current activity closes,
 * leaving the next resumed page to report it. setCurrentActivity must be called before
 * authChecked.
 */
package com.soltaVia.cebUtils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.soltaVia.cebUtils.G;

/**
 * 分享到腾讯微博。未安装腾讯微博时置G.ShareStatus.NO_INSTALL并关闭分享页；
 * 已安装时以系统分享把文字交给它。
 */
public class ShareToTencentWeibo {

	private static final String TENCENT_WEIBO_PACKAGE = "com.tencent.WBlog";

	private Activity currentActivity;

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	public void authChecked(String content) {
		// Set before the install check, so it stays set even when sharing fails.
		G.activityType = "12";
		if (!shareByApp(currentActivity, TENCENT_WEIBO_PACKAGE, content)) {
			G.shareStatus = G.ShareStatus.NO_INSTALL;
			currentActivity.finish();
		}
	}

	/**
	 * 若已安装该应用，以ACTION_SEND把文字交给它
	 * @return false 未安装
	 */
	static boolean shareByApp(Context context, String packageName, String text) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage limits the intent to that app, so no chooser appears; if the app has no
		// matching send activity, startActivity throws and false is returned.
		intent.setPackage(packageName);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		// true means the share screen was started, not that anything was posted; G.shareStatus is
		// left unchanged here.
		return true;
	}
}
