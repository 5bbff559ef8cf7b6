/*
 * Keeps the app's upgrade-check state in persistent key/value storage through SharedUtils, using
 * the application context from TangSdkApp. No value is cached in fields, so each getter reads the
 * current stored value. A single eagerly created instance is reached through getInstance, and the
 * constructor is private. Each setter and getter pair shares one key, and each getter casts the
 * stored object to the boxed type it expects, with a default when nothing is stored. clear resets
 * the six upgrade keys, and the dialog flag written by setDialogStatus is left as it is.
 */
package com.cydelix.tangmeeting.state;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 * 软件升级上下文信息
 */
public class UpgradeContext {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static UpgradeContext instance = new UpgradeContext();

    /**
     * These strings are the storage identifiers; if one is renamed, values saved earlier are no
     * longer found under it, and the getter falls back to its default.
     */
    private String KEY_HAS_VERSION = "tang_new_version";
    private String KEY_HAS_FORCE_VERSION = "tang_force_version";
    private String KEY_IGNORE_VERSION = "ignore_version";
    private String KEY_VERSION_URL = "version_url";
    private String KEY_NOT_NOW_UPGRADE = "un_upgrade";
    private String KEY_LAST_UPGRADE_TIME = "upgrade_last_time";
    private String KEY_CURRENT_VERSION = "tang_current_version";

    /**
     * Writes default values instead of removing the keys, so afterwards the getters return false,
     * an empty string or 0L, as they do before anything was saved.
     */
    public void clear(){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_HAS_VERSION, false);
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_HAS_FORCE_VERSION, false);
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_IGNORE_VERSION, "");
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_VERSION_URL, "");
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_NOT_NOW_UPGRADE, false);
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_LAST_UPGRADE_TIME, 0L);
    }

    public static UpgradeContext getInstance(){
        return instance;
    }

    private UpgradeContext(){

    }

    /**
     * 设置有新的version
     */
    public void setNewVersion(boolean hasNW){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_HAS_VERSION, hasNW);
    }

    public boolean hasNewVersion(){
        // The cast requires a Boolean under this key; a value of another type stored under the
        // same key would throw ClassCastException here.
        return (Boolean) SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_HAS_VERSION, false);
    }

    public void setNewForceVersion(boolean hasNW){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_HAS_FORCE_VERSION, hasNW);
    }

    public boolean hasNewForceVersion(){
        return (Boolean) SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_HAS_FORCE_VERSION, false);
    }

    public void setIgnoreVersion(String ignoreVersion){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_IGNORE_VERSION, ignoreVersion);
    }

    public String getIgnoreVersion(){
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_IGNORE_VERSION, "");
    }


    public void setVersionUrl(String url){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_VERSION_URL, url);
    }

    public String getVersionUrl(){
        return (String)SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_VERSION_URL, "");
    }

    public void setUnUpgrade(boolean value){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_NOT_NOW_UPGRADE, value);
    }

    public boolean hasUnUpgrade(){
        return (Boolean) SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_NOT_NOW_UPGRADE, false);
    }

    /**
     * Stores the wall-clock time in milliseconds since the epoch; getLastTime returns 0L until
     * this runs, and again after clear.
     */
    public void saveLastTime(){
        long millTime = System.currentTimeMillis();
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_LAST_UPGRADE_TIME, millTime);
    }

    public long getLastTime(){
        // The cast needs a Long, so the key must have been written as a long value, as
        // saveLastTime and clear both do.
        return (Long) SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_LAST_UPGRADE_TIME, 0L);
    }

    /**
     * Persists a dialog visibility flag under KEY_CURRENT_VERSION, the only use of that key in
     * this class; isDialogShow reads it back and defaults to false.
     */
    public void setDialogStatus(boolean show){
        SharedUtils.put(TangSdkApp.getAppContext(), this.KEY_CURRENT_VERSION, show);
    }

    public boolean isDialogShow(){
        return (Boolean) SharedUtils.get(TangSdkApp.getAppContext(), this.KEY_CURRENT_VERSION, false);
    }
}
