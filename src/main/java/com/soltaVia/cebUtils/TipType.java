package com.soltaVia.cebUtils;

/**
 * 请求出错时的提示方式
 */
public enum TipType {
	/** 弹框提示 */
	DIALOG,
	/** Toast提示 */
	TOAST,
	/** 不提示 */
	NO_TIP,
	/** 不检查网络错误，也不提示 */
	NO_CHECK_NO_TIP
}
