/*
 * No-op BaseApplicationDelegate that keeps the Application it was built with. Every callback does
 * nothing and every lookup returns null, so subclasses override only the hooks they need.
 */
package com.garbenor.base;

import android.app.Application;
import android.content.res.Configuration;

public class DefaultApplicationDelegate implements BaseApplicationDelegate {
    protected Application mApplication;

    /**
     * Package-private, so only classes in this package, or subclasses through super, can call it.
     * BaseApplicationRevision's reflective lookup needs a public constructor, which subclasses
     * must declare.
     */
    DefaultApplicationDelegate(Application application) {
        this.mApplication = application;
    }

    public Application getApplication() {
        return this.mApplication;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onInitializeCrashHandler() {
    }

    public Configuration getDB() {
        return null;
    }

    public Object getController(Class<?> clazz) {
        return null;
    }

    public void setController(Class<?> cClass, Object controller) {
    }

    public Object getService(Class<?> clazz) {
        return null;
    }

    public Object getPreferenceStore(String name, int mode) {
        return null;
    }
}
