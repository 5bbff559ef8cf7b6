/*
 * Lazily created singleton. The call string, invitation code, grouping and log path live only in
 * its fields, in memory. The two phone numbers are written through SharedUtils under the keys
 * tempPhone and tempSecondPhone and are read back from there on every get.
 */
package com.cydelix.tangmeeting.state;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 * State of the meeting being joined: the call string the server gave, the invitation code, the
 * participant grouping and the phone numbers last used (kept for later joins).
 */
public class ConferenceContext {

    private static ConferenceContext instance;
    private String confCallStringData;
    private String invitationPcode;
    private String groupState;
    private String logPath;

    /**
     * Synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized ConferenceContext getInstance() {
        if (instance == null) {
            instance = new ConferenceContext();
        }
        return instance;
    }

    private ConferenceContext() {
    }

    public void setConfCallStringData(String confCallStringData) {
        this.confCallStringData = confCallStringData;
    }

    public void setInvitationPcode(String invitationPcode) {
        this.invitationPcode = invitationPcode;
    }

    /**
     * The participant grouping the host published (customized data key 70).
     */
    public String getGroupState() {
        return groupState;
    }

    public void setGroupState(String groupState) {
        this.groupState = groupState;
    }

    public String getTempPhone() {
        // Returns the empty default when no number has been stored under tempPhone yet.
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), "tempPhone", "");
    }

    public void setTempPhone(String phone) {
        // Stored with the application context rather than a caller's, so it works from any screen
        // once the app context exists.
        SharedUtils.put(TangSdkApp.getAppContext(), "tempPhone", phone);
    }

    public String getTempSecondPhone() {
        return (String) SharedUtils.get(TangSdkApp.getAppContext(), "tempSecondPhone", "");
    }

    public void setTempSecondPhone(String phone) {
        SharedUtils.put(TangSdkApp.getAppContext(), "tempSecondPhone", phone);
    }

    public void setLogPath(Context context, String path) {
        this.logPath = path;
    }
}
