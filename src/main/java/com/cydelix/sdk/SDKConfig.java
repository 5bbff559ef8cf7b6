/*
 * TangInterface holds the one shared instance that answers the feature queries. All three switches
 * start true.
 */
package com.cydelix.sdk;

/**
 * Build-time switches of the module (static) and the features its host turns on (TangInterface.config()).
 */
public class SDKConfig {

    public static final String SDK_VERSION = "1.0.0";
    /**
     * The meeting screen offers minimising to a floating window.
     */
    public static final boolean SHOW_MINIMZE = true;

    /**
     * Read through enableCrashHandler, whose name differs from the field's.
     */
    private boolean crashHandlerEnabled = true;
    private boolean customerServiceEnabled = true;
    private boolean meetingServiceNotificationEnabled = true;

    public boolean enableCrashHandler() {
        return crashHandlerEnabled;
    }

    public boolean isCustomerServiceEnabled() {
        return customerServiceEnabled;
    }

    public boolean isEnableMeetingServiceNotification() {
        return meetingServiceNotificationEnabled;
    }
}
