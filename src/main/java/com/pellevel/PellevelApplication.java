/*
 * Application base whose only work is running PellevelTools.initData as soon as a base context is
 * attached.
 */
package com.pellevel;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类。子类的onCreate可以不调用super，所以共通数据在attachBaseContext中初始化，
 * 使任何一个界面先启动时都能按类名找到布局。
 */
public class PellevelApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		PellevelTools.initData(base);
	}
}
