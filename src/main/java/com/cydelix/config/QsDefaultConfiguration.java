/*
 * Holds the feature switches the meeting screens ask about. Only the list layout depends on the
 * joined meeting, and it is set by update from the command line's VoIP flag. The QQ and WeChat
 * invite flags are set from outside. Every other query always answers true.
 */
package com.cydelix.config;

import com.cydelix.tangmeeting.bean.CmdlineBean;

/**
 * The meeting features this module offers. All are on, except the list layout, which a meeting
 * without VoIP (a phone conference) uses instead of the video area.
 */
public class QsDefaultConfiguration {

    /**
     * Starts false, so the list layout stays off until update sees a meeting without VoIP.
     */
    private boolean listLayoutEnabled = false;
    private boolean qqInviteEnabled = true;
    private boolean wechatInviteEnabled = true;

    /**
     * Adapts the features to the meeting just joined.
     */
    public void update(CmdlineBean cmdLine) {
        // A null command line leaves the previous list-layout choice as it was.
        if (cmdLine != null) {
            listLayoutEnabled = !cmdLine.isShowVoip();
        }
    }

    /**
     * Both invite flags are replaced together on each call.
     */
    public void setQQWechatInviteEnabled(boolean qqInviteEnabled, boolean wechatInviteEnabled) {
        this.qqInviteEnabled = qqInviteEnabled;
        this.wechatInviteEnabled = wechatInviteEnabled;
    }

    public boolean listLayoutEnabled() {
        return listLayoutEnabled;
    }

    public boolean videoEnabled() {
        return true;
    }

    public boolean movieEnabled() {
        return true;
    }

    public boolean monitorEnabled() {
        return true;
    }

    public boolean rollcallEnabled() {
        return true;
    }

    public boolean syncEnabled() {
        return true;
    }

    public boolean desktopEnable() {
        return true;
    }

    public boolean docEnabled() {
        return true;
    }

    public boolean handupEnabled() {
        return true;
    }

    public boolean whiteBoardEnabled() {
        return true;
    }

    public boolean phoneDesktopEnabled() {
        return true;
    }

    public boolean chatEnabled() {
        return true;
    }

    public boolean feedbackEnabled() {
        return true;
    }

    public boolean lockEnabled() {
        return true;
    }

    public boolean audioRecEnabled() {
        return true;
    }

    public boolean arcEnabled() {
        return true;
    }
}
