/*
 * Process-wide stack of open activities, kept so that all of them can be finished at once.
 * addActivity first prunes entries that are already finishing, so finished screens do not pile up.
 * killAllActivity finishes the rest and empties the stack. Both methods synchronize on the single
 * instance.
 */
package com.ralvator.tool;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/*
 * 记录打开的页面，以便一次关闭全部
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	public synchronized void killAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
