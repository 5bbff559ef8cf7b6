/*
 * Reuses the shared alert layout as a one-button notice. The title and negative button are hidden,
 * the message comes from resources, and the positive button only closes the dialog.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * Confirms that the account application was sent.
 */
public class AccountApplySuccessDialog extends Dialog {

    public AccountApplySuccessDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_layout_qs_alert_dialog);
        if (getWindow() != null) {
            // Transparent, so only the layout's own background shows instead of the default dialog
            // frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // GONE rather than INVISIBLE, so the hidden views take no space and the message and the
        // single button close up.
        findViewById(R.id.gnet_qs_alert_dialog_title).setVisibility(View.GONE);
        findViewById(R.id.gnet_qs_alert_dialog_negative).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.gnet_qs_alert_dialog_message)).setText(R.string.gnet_account_apply_success_msg);
        TextView positive = (TextView) findViewById(R.id.gnet_qs_alert_dialog_positive);
        positive.setText(R.string.gnet_alert_dialog_sure);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
