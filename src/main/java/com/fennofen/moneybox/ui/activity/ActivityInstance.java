/*
 * A process-wide registry of live activities. Each activity adds itself with activityCreate and
 * removes itself with activityDestory, and exitAll finishes them all.
 */
package com.fennofen.moneybox.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的activity，用于退出应用
 */
public class ActivityInstance {

	/**
	 * Eagerly created singleton shared by every caller.
	 */
	private static ActivityInstance instance = new ActivityInstance();

	/**
	 * Holds strong references until activityDestory is called, so an activity that skips that call
	 * stays listed.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityInstance getInstance() {
		return instance;
	}

	public void activityCreate(Activity activity) {
		activities.add(activity);
	}

	public void activityDestory(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有activity
	 */
	public void exitAll() {
		// Iterating over a copy means any removal from the list during the loop cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
