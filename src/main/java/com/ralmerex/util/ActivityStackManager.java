/*
 * Keeps one process-wide list of registered activities so they can be finished singly, by class,
 * or all at once. The finish calls also drop each activity from the list, while removeActivity
 * only drops it.
 */
package com.ralmerex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities that registered themselves, so that they can be finished together or by class.
 */
public class ActivityStackManager {

	private static final ActivityStackManager instance = new ActivityStackManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStackManager getInstance() {
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/** A destroyed screen leaves the stack. */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	public void finishActivitiesOf(Class<?> cls) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity activity = it.next();
			// Compares the exact runtime class, so subclasses of cls stay open; it.remove() lets
			// entries leave the list mid-loop without a ConcurrentModificationException.
			if (activity.getClass().equals(cls)) {
				it.remove();
				activity.finish();
			}
		}
	}

	public void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
