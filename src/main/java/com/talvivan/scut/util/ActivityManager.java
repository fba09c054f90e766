/*
 * Process-wide list of opened activities, so that exit can finish them all at once; getInstance
 * creates the single instance lazily under a lock.
 */
package com.talvivan.scut.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记下打开的界面，退出时一并关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Finishing activities are dropped first, through the iterator so that removal during the
		// loop is allowed, which keeps closed screens from piling up; an activity added twice is
		// held twice.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
