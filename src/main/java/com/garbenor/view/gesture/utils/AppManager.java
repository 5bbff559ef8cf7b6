/*
 * A lazily created single instance holds a stack of the activities added during the flow.
 * finishAllActivity finishes every activity not already finishing, then empties the stack.
 */
package com.garbenor.view.gesture.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the activities of the gesture lock flow so they can be closed together once it is done.
 */
public class AppManager {

	private static AppManager sInstance;

	private Stack<Activity> mActivityStack = new Stack<Activity>();

	/**
	 * synchronized so that two first calls cannot create two instances.
	 */
	public static synchronized AppManager getAppManager() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		return sInstance;
	}

	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : mActivityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared so that a later flow starts with an empty stack.
		mActivityStack.clear();
	}
}
