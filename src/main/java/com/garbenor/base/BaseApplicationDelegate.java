/*
 * Contract for the object that receives the Application lifecycle callbacks forwarded by
 * BaseApplicationRevision. It also offers lookups for controllers, services, a Configuration and
 * preference stores.
 */
package com.garbenor.base;

import android.content.res.Configuration;

public interface BaseApplicationDelegate {

    void onCreate();

    void onInitializeCrashHandler();

    void onTerminate();

    void onLowMemory();

    void onTrimMemory(int level);

    void onConfigurationChanged(Configuration newConfig);

    Object getController(Class<?> clazz);

    void setController(Class<?> clazz, Object controller);

    Object getService(Class<?> clazz);

    Configuration getDB();

    Object getPreferenceStore(String name, int mode);
}
