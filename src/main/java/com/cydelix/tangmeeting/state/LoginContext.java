/*
 * Keeps no fields of its own: each getter reads through SpfUtil, SharedUtils or the command line
 * held by TangSdkApp when it is called, so results follow whatever was stored or parsed last.
 */
package com.cydelix.tangmeeting.state;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 * Who uses the module: the account stored by a login to the meeting service, if any, and the
 * meeting limits of the joined meeting. Without a login the user is a guest.
 */
public class LoginContext {

    private static LoginContext instance;

    public static synchronized LoginContext getInstance() {
        if (instance == null) {
            instance = new LoginContext();
        }
        return instance;
    }

    private LoginContext() {
    }

    public boolean isLogin() {
        return SpfUtil.getInstance().getLogin();
    }

    public int getLoginUserId() {
        return SpfUtil.getInstance().getLoginUserId();
    }

    /**
     * The same id as getLoginUserId, as a decimal string: 42 gives "42".
     */
    public String getMeetingUserId() {
        return String.valueOf(getLoginUserId());
    }

    public String getUsername() {
        return SpfUtil.getInstance().getLoginUserName();
    }

    /**
     * The server marks a trial user of the joined meeting by asking for the trial application.
     */
    public boolean isTrailUser() {
        return TangSdkApp.getmCmdLine().isShowTrailApply();
    }

    public String getEmail() {
        return "";
    }

    public String getMobile() {
        return "";
    }

    /**
     * Whether this user already applied for an account (AccountApplyActivity).
     */
    public boolean getApplyed() {
        // Defaults to false when the key hasAppliedAccount was never written.
        return (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "hasAppliedAccount", false);
    }

    /**
     * How many phone attendees the joined meeting may invite.
     */
    public int getConfscalePSTN() {
        // Read from the command line on each call, so LimitCountContext always shows the joined
        // meeting's value.
        return TangSdkApp.getmCmdLine().getConfscalePSTN();
    }
}
