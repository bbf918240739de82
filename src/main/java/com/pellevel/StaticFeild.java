package com.pellevel;

/**
 * 共通的静态数据，由PellevelTools.initData填入。
 */
public class StaticFeild {

	/**屏幕宽度（像素）*/
	public static int width;

	/**屏幕高度（像素）*/
	public static int height;
}
