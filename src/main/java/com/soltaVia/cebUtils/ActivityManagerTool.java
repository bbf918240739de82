/*
 * Process-wide registry of activities that callers add and remove; exitSystem finishes every
 * activity still registered and empties the list.
 */
package com.soltaVia.cebUtils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的activity，退出客户端时统一关闭
 */
public class ActivityManagerTool {

	private static ActivityManagerTool instance;

	/**
	 * Holds strong references until removeActivity or exitSystem, so activities need to remove
	 * themselves when destroyed.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManagerTool() {
	}

	public static synchronized ActivityManagerTool getInstance() {
		if (instance == null) {
			instance = new ActivityManagerTool();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有登记的activity
	 */
	public void exitSystem() {
		// Iterates over a copy because a finishing activity may call removeActivity and change the
		// list during the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// Activities already finishing are skipped rather than finished again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
