/*
 * Keeps the running Application in a static field set in onCreate, so the static getters return
 * null, and the screen-size methods throw, before the platform has created it.
 */
package com.garbenor.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's Application: keeps the running instance, a handler on the main thread and
 * the log switch for the whole process.
 */
public class XApplication extends Application {

	/** LogUtil writes only while this is on */
	public static boolean mLogToggle;

	private static XApplication sApplication;

	private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
	}

	public static XApplication getApplication() {
		return sApplication;
	}

	@Override
	public Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	/**
	 * Read from the current display metrics on each call, so the values follow the orientation at
	 * that moment.
	 */
	public static int getScreenWidth() {
		return sApplication.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return sApplication.getResources().getDisplayMetrics().heightPixels;
	}
}
