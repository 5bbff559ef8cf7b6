/*
 * Application subclass that builds exactly one delegate at startup and forwards lifecycle
 * callbacks to it. onCreate first publishes itself through a static field. It then resolves the
 * delegate class from manifest meta-data under KEY_MAIN_APPLICATION_DELEGATE, falling back to a
 * class registered with registerApplicationDelegate. The class is instantiated through its
 * Application constructor. If no delegate can be built, startup aborts with IllegalStateException,
 * so the other callbacks can assume mApplicationDelegate is set.
 */
package com.garbenor.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.garbenor.gocom.GCApplication;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BaseApplicationRevision extends Application {

	public final static String KEY_MAIN_APPLICATION_DELEGATE = "MainApplicationDelegate";
	/**
	 * Holds the running Application for getGlobalContext; it stays null until onCreate runs.
	 */
	private static BaseApplicationRevision sBaseApplication;
	private BaseApplicationDelegate mApplicationDelegate;
	private ArrayMap<String, Class<?>> mApplicationDelegateClassMap = new ArrayMap<String, Class<?>>();

	public static BaseApplicationRevision getGlobalContext(){
		return sBaseApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the delegate is constructed, so code run by the delegate's
		// constructor can already reach getGlobalContext.
		sBaseApplication = this;

		//crash上报开关
		if (GCApplication.mFabricAndCrashHandlerToggle){
			AsyncTask.init();
		}

		mApplicationDelegate = onCreateApplicationDelegate();
		if (mApplicationDelegate == null) {
			throw new IllegalStateException("can not find application delegate meta data in the AndroidManifest.xml");
		} else {
			mApplicationDelegate.onCreate();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		mApplicationDelegate.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mApplicationDelegate.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mApplicationDelegate.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		mApplicationDelegate.onTrimMemory(level);
	}

	/**
	 * Registration must happen before super.onCreate performs the lookup, or the map is still
	 * empty when it is read.
	 */
	protected void registerApplicationDelegate(String name, Class<?> applicationCls) {
		mApplicationDelegateClassMap.put(name, applicationCls);
	}

	private Configuration onCreateConfiguration() {
		return mApplicationDelegate.getDB();
	}

	private BaseApplicationDelegate onCreateApplicationDelegate() {
		Class<?> clazz = getApplicationDelegateClass(KEY_MAIN_APPLICATION_DELEGATE);
		if (clazz == null) {
			return null;
		}
		try {
			// Requires a public constructor taking one Application. Any reflection failure is
			// printed only when Exceptions is in debug mode and returns null, which onCreate turns
			// into IllegalStateException.
			return (BaseApplicationDelegate) clazz.getConstructor(new Class[] { Application.class }).newInstance(new Object[] { this });
		} catch (Exception e) {
			Exceptions.printStackTrace(e);
		}
		return null;
	}

	public BaseApplicationDelegate getApplicationDelegate() {
		return mApplicationDelegate;
	}

	private Class<?> getApplicationDelegateClass(String key) {
		String className = MetaDataResolver.resolveString(this, key, null);
		Class<?> clazz = null;
		// Manifest meta-data wins over the registered map. A class name that fails to load returns
		// null and the map is never consulted.
		if (!(TextUtils.isEmpty(className))) {
			try {
				clazz = Class.forName(className);
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
		} else {
			clazz = mApplicationDelegateClassMap.get(key);
		}
		return clazz;
	}


}
