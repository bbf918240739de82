/*
 * Static fields that carry share and follow outcomes from the share and dialog code to the page
 * that resumes afterwards.
 */
package com.soltaVia.cebUtils;

/**
 * 全局状态：分享结果与分享/关注的活动类型（仅在UI线程使用）
 */
public final class G {

	/**
	 * 分享状态
	 */
	public enum ShareStatus {
		/**
		 * NO_INSTALL is set when the target app for sharing is not installed.
		 */
		NO_SHARE, SHARE_SUCCESS, SHARE_FAIL, NO_INSTALL
	}

	/**
	 * 当前分享状态，页面onResume时据此提示并重置为NO_SHARE
	 */
	public static ShareStatus shareStatus = ShareStatus.NO_SHARE;

	/**
	 * 活动类型：9关注新浪微博，10关注腾讯微博，11分享新浪微博，12分享腾讯微博，13分享微信
	 */
	public static String activityType;

	private G() {
	}
}
