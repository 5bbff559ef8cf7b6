/*
 * Full-screen translucent dialog that tells the user a participant count has been reached, built
 * from the count passed to the constructor. For counts other than 200 it shows a count-specific
 * message with a cancel button and a group-change button that calls the registered
 * GroupChangeListener. At exactly 200 it shows a fixed message and only a confirm button that
 * dismisses. The listener must be set before the right button is tapped, or the tap does nothing.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class ConventionDialog extends AlertDialog {

    private Context context;
    private TextView titleTv;
    private TextView contentTv;
    private TextView leftTv;
    private TextView rightTv;
    /**
     * Fills both the title and the message, and the value 200 switches the dialog to its
     * confirm-only form.
     */
    private int count;

    private GroupChangeListener listener;

    public void setOnGroupChangeListener(GroupChangeListener listener) {
        this.listener = listener;
    }

    public ConventionDialog(Context context, int count) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.count = count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_dialog_mode_convention);

        titleTv = (TextView) findViewById(R.id.id_dialog_mode_convention_count_tv);
        contentTv = (TextView) findViewById(R.id.id_dialog_mode_convention_desc_tv);
        leftTv = (TextView) findViewById(R.id.id_dialog_mode_convention_left_tv);
        rightTv = (TextView) findViewById(R.id.id_dialog_mode_convention_right_tv);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss the dialog itself, so the listener decides whether to close it.
                if (listener != null) {
                    listener.onGroupChange();
                }
            }
        });
        titleTv.setText(context.getString(R.string.gnet_meeting_more_15, count));
        // Example: count 50 formats 50 into both texts and keeps two buttons; count 200 uses a
        // message without the number.
        if (count != 200) {
            contentTv.setText(context.getString(R.string.gnet_meeting_15_convention_alert_title, count));
        } else {
            contentTv.setText(context.getString(R.string.gnet_meeting_200_convention_alert_title));
            rightTv.setVisibility(View.GONE);
            leftTv.setText(context.getString(R.string.gnet_alert_dialog_sure));
        }
    }

    public interface GroupChangeListener {
        void onGroupChange();
    }
}
