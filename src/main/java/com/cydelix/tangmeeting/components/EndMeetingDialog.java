/*
 * Keeps one dialog across the app through a lazily created singleton, so further end-of-meeting
 * reports are ignored while the notice is up rather than stacked. The two-argument call always
 * closes the whole meeting.
 */
package com.cydelix.tangmeeting.components;

import android.app.Activity;
import android.content.DialogInterface;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The one "meeting is over" notice, whichever page is in front when the meeting ends. Its button
 * closes the meeting pages (FinishMeetingEvent), or only the page it is shown on when that page
 * finishes the meeting itself.
 */
public class EndMeetingDialog {

    private static EndMeetingDialog instance;
    private QsAlertDialog dialog;

    public static synchronized EndMeetingDialog getInstance() {
        if (instance == null) {
            instance = new EndMeetingDialog();
        }
        return instance;
    }

    public void showDialog(Activity activity, String message) {
        showDialog(activity, message, true);
    }

    public void showDialog(final Activity activity, String message, final boolean finishMeeting) {
        // A finishing activity can no longer show a window, so the call is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // While a notice is showing, a later call is ignored even if its message or activity
        // differs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new QsAlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                                // Clearing the field lets the next meeting end show a fresh
                                // notice.
                                dialog = null;
                                if (finishMeeting) {
                                    EventBus.getDefault().post(new FinishMeetingEvent());
                                } else {
                                    activity.finish();
                                }
                            }
                        }).create();
        // Neither the back key nor a tap outside closes it, so for the user only the button does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
