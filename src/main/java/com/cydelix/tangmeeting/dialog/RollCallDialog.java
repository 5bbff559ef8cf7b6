/*
 * Starts a once-a-second countdown on a main-thread handler when setRollCallInfo supplies the open
 * time and length, and closes itself when the count reaches 0. The sign button sends a check-in
 * request built from the command line and login data. Success closes the dialog, and failure lets
 * the user try again. dismiss and hide both stop the countdown, so no tick runs after the dialog
 * is gone.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.state.LoginContext;

/**
 * The host's roll call: counts down the seconds left to sign in and signs the user in at the
 * conference server. It closes by itself when the time is up; cancel tells the listener that the
 * user declined.
 */
public class RollCallDialog extends Dialog {
    private static final String TAG = "RollCallDialog";

    public interface IRollCallDialogListener {
        void cancelDialog();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private final TextView signButton;
    private IRollCallDialogListener listener;
    /**
     * Kept so it can be sent back with the check-in request, in the unit it arrived in.
     */
    private long startTime;
    private int secondsLeft;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // The label shows the count before it drops: with 3 left it reads 3, 2 and 1 a second
            // apart, and the dialog closes on the fourth tick.
            if (secondsLeft <= 0) {
                dismiss();
                return;
            }
            messageView.setText(TangSdkApp.getAppContext().getString(R.string.gnet_roll_call_msg, secondsLeft));
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public RollCallDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_layout_qs_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside taps cannot close it, so it ends only by cancel, a successful
        // check-in or the countdown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.gnet_qs_alert_dialog_title)).setText(R.string.gnet_roll_call_title);
        messageView = (TextView) findViewById(R.id.gnet_qs_alert_dialog_message);
        TextView cancelButton = (TextView) findViewById(R.id.gnet_qs_alert_dialog_negative);
        cancelButton.setText(R.string.gnet_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener hears of the decline before the dialog goes.
                    listener.cancelDialog();
                }
                dismiss();
            }
        });
        signButton = (TextView) findViewById(R.id.gnet_qs_alert_dialog_positive);
        signButton.setText(R.string.gnet_roll_call_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
    }

    public void setRollCallDialogListener(IRollCallDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The roll call opened at startTime and lasts duration seconds; now is the server's time, so
     * the time already gone is left out.
     */
    public void setRollCallInfo(long startTime, int duration, long now) {
        this.startTime = startTime;
        // the times come in seconds or in milliseconds, the same unit for both
        long elapsed = now - startTime;
        // Example: startTime 1000 and now 1030, in seconds, with duration 60 leave 30 seconds. A
        // startTime above the threshold counts as milliseconds, so the difference is divided by
        // 1000 first.
        if (startTime > 100000000000L) {
            elapsed /= 1000;
        }
        // Both the elapsed time and the result are floored at 0. A server clock behind startTime
        // therefore gives the full duration, and a late arrival gives 0, which closes the dialog
        // on the first tick.
        secondsLeft = (int) Math.max(0, duration - Math.max(0, elapsed));
        // Removing first keeps a second call from running two countdowns side by side.
        handler.removeCallbacks(countDown);
        handler.post(countDown);
    }

    /**
     * The host opened the roll call again: the count starts anew.
     */
    public void updateRollCallInfo(long startTime, int duration) {
        // Passing startTime as now makes the elapsed time 0, so the full duration counts down.
        setRollCallInfo(startTime, duration, startTime);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(countDown);
        super.dismiss();
    }

    @Override
    public void hide() {
        handler.removeCallbacks(countDown);
        super.hide();
    }

    private void checkIn() {
        // Disabled while the request is out, so repeated taps send no second check-in; the failure
        // callback enables it again.
        signButton.setEnabled(false);
        RollCallReq req = new RollCallReq();
        req.setOpenRollcallTime(String.valueOf(startTime));
        req.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
        // A logged-in user signs with e-mail and mobile; otherwise empty strings go in their
        // place.
        if (LoginContext.getInstance().isLogin()) {
            req.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(),
                    LoginContext.getInstance().getEmail(), LoginContext.getInstance().getMobile());
        } else {
            req.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), "", "");
        }
        req.setUserId(TangSdkApp.getmCmdLine().getHuid());
        req.setConferenceId(TangSdkApp.getmCmdLine().getCid());
        HttpMethods.getInstance().checkIn(req, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String s) {
                QsToast.show(getContext(), getContext().getString(R.string.gnet_roll_call_success));
                dismiss();
            }

            @Override
            public void onFailed(int code, String message, Object data) {
                LogUtil.i(TAG, "check in failed, code=" + code + ", msg=" + message);
                signButton.setEnabled(true);
                QsToast.show(getContext(), getContext().getString(R.string.gnet_roll_call_failed));
            }
        });
    }
}
