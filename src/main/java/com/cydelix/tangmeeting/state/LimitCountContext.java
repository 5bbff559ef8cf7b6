/*
 * Lazily created singleton with no state; its dialog reads the phone-attendee limit from
 * LoginContext at the moment it is shown.
 */
package com.cydelix.tangmeeting.state;

import android.app.Activity;
import android.app.AlertDialog;

import com.cydelix.tangmeeting.R;

/**
 * Tells the user a limit of the meeting was reached.
 */
public class LimitCountContext {

    private static LimitCountContext instance;

    public static synchronized LimitCountContext getInstance() {
        if (instance == null) {
            instance = new LimitCountContext();
        }
        return instance;
    }

    private LimitCountContext() {
    }

    public void showMaxInvitePSTNDialog(Activity activity) {
        // The limit is formatted into the message string, and the null listener means the button
        // only dismisses. Showing the dialog needs a live activity and the main thread.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.gnet_invite_pstn_max_msg,
                        LoginContext.getInstance().getConfscalePSTN()))
                .setPositiveButton(R.string.gnet_sure, null)
                .show();
    }
}
