/*
 * Process-wide holder for app update state: a lazily created singleton stores the installed
 * version name, the downloading and cancel flags, the force-update value and the upgrade result,
 * all as plain fields that callers set and read through getters and setters.
 */
package com.garbenor.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class VersionManager {

    private String now_version;
    private boolean isNew = false;
    public static volatile VersionManager versionManager;
    private boolean isdownloading = false;
    private int forceupdate = 0;
    private boolean isSuccess = false;  // 升级完成是否成功
    private boolean download_cancel = false;

    /**
     * Despite the parameter name, this sets only the cancel flag and leaves the downloading flag
     * unchanged.
     */
    public void setDownloadcancel(boolean isdownloading) {
        this.download_cancel = isdownloading;
    }

    public boolean getDownloadcancel() {
        return this.download_cancel;
    }

    public boolean isIsdownloading() {
        return isdownloading;
    }

    public void setIsdownloading(boolean isdownloading) {
        this.isdownloading = isdownloading;
    }

    public void setIssuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean getIssuccess() {
        return this.isSuccess;
    }

    /**
     * Double-checked locking: the first null test keeps later calls lock-free, the second test
     * inside the lock stops two threads that both saw null from creating two instances, and the
     * volatile field makes the finished object visible to other threads.
     */
    public static VersionManager getVersionManager() {
        if (versionManager == null) {
            synchronized (VersionManager.class) {
                if (versionManager == null) {
                    versionManager = new VersionManager();
                }
            }
        }
        return versionManager;
    }

    public int getForceupdate() {
        return forceupdate;
    }

    public void setForceupdate(int forceupdate) {
        this.forceupdate = forceupdate;
    }

    /**
     * Reads the version name from the package manager on first use and caches it; if the lookup
     * throws, the field stays null and the lookup runs again on the next call.
     */
    public String getNow_version() {
        if (now_version == null) {
            PackageManager packageManager = XApplication.getApplication()
                    .getPackageManager();
            try {
                now_version = packageManager.getPackageInfo(
                        XApplication.getApplication().getPackageName(),
                        16384).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return now_version;
    }

    public void setNow_version(String now_version) {
        this.now_version = now_version;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }


    @SuppressLint("Instantiatable")
    public class LanguageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Intent.ACTION_LOCALE_CHANGED".equals(intent.getAction())) {
            }
        }
    }

}
