/*
 * Uses the shared alert layout with the title hidden. Cancel just closes; the positive button
 * closes the dialog and then starts AccountApplyActivity from the context the dialog was built
 * with.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.survey.AccountApplyActivity;

/**
 * Told to a trial user who wants phone audio: it comes with a full account, which the apply button
 * asks for.
 */
public class ApplyDialog extends Dialog {

    /**
     * The context is final because the positive click handler uses it after the constructor
     * returns.
     */
    public ApplyDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_layout_qs_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only the title is hidden; both buttons stay, unlike the one-button notices built on this
        // layout.
        findViewById(R.id.gnet_qs_alert_dialog_title).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.gnet_qs_alert_dialog_message)).setText(R.string.gnet_apply_dialog_msg);
        TextView negative = (TextView) findViewById(R.id.gnet_qs_alert_dialog_negative);
        negative.setText(R.string.gnet_cancel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView positive = (TextView) findViewById(R.id.gnet_qs_alert_dialog_positive);
        positive.setText(R.string.gnet_apply_dialog_positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is gone when the new activity comes up.
                dismiss();
                context.startActivity(new Intent(context, AccountApplyActivity.class));
            }
        });
    }
}
