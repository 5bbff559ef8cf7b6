package com.garbenor.base;

import android.content.res.Configuration;

/**
 * Receives the Application lifecycle callbacks that BaseApplicationRevision forwards to it.
 */
public interface BaseApplicationDelegate {

    void onCreate();

    void onInitializeCrashHandler();

    void onTerminate();

    void onLowMemory();

    void onTrimMemory(int level);

    void onConfigurationChanged(Configuration newConfig);

    Object getController(Class<?> paramClass);

    void setController(Class<?> paramClass, Object paramObject);

    Object getService(Class<?> paramClass);

    Configuration getDB();

    Object getPreferenceStore(String paramString, int paramInt);
}
