/*
 * Process-wide singleton list of activities that exit() finishes together.
 */
package com.evritec.kuai.seve.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Lazily created and synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after finishing so a later exit() does not finish the same activities again; an
		// activity added twice is finished twice.
		activities.clear();
	}
}
