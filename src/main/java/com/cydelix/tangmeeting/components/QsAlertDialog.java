/*
 * Builds the module's confirm dialog from a fixed layout. The Builder stores the title, message,
 * button texts and listeners, and create() binds them to the views in one pass. Empty texts hide
 * their views, so one layout serves both one- and two-button dialogs. A button with a listener
 * leaves dismissing to that listener.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The module's confirm dialog: an optional title, the message and one or two buttons. A button
 * without a listener just closes the dialog.
 */
public class QsAlertDialog extends Dialog {

    private QsAlertDialog(Context context) {
        super(context);
        // The title feature is removed before setContentView, as Android requires, and the
        // transparent background leaves the visible frame to the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_layout_qs_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Held as a CharSequence so that a spanned message from setSpannableMessag keeps its
         * styling.
         */
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Messages are centred unless contentAlignCenter(false) is called.
         */
        private boolean contentAlignCenter = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A message already set keeps its spans; a later plain message replaces it only when not
         * empty.
         */
        public Builder setMessage(String message) {
            // For example, setSpannableMessag(styled) followed by setMessage("") keeps the styled
            // text, while setMessage("Bye") replaces it. When no message is set yet, even an empty
            // or null one is stored.
            if (!TextUtils.isEmpty(message) || this.message == null) {
                this.message = message;
            }
            return this;
        }

        public Builder setSpannableMessag(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder contentAlignCenter(boolean center) {
            this.contentAlignCenter = center;
            return this;
        }

        public QsAlertDialog create() {
            final QsAlertDialog dialog = new QsAlertDialog(context);
            TextView titleView = (TextView) dialog.findViewById(R.id.gnet_qs_alert_dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.gnet_qs_alert_dialog_message);
            titleView.setText(title);
            // TextUtils.isEmpty treats null and "" alike, so an unset title or message removes its
            // view instead of leaving a blank gap.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setGravity(contentAlignCenter ? Gravity.CENTER : Gravity.START);
            // Both buttons go through bindButton, passing the DialogInterface constant that the
            // listener will receive as which.
            bindButton(dialog, R.id.gnet_qs_alert_dialog_positive, positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.gnet_qs_alert_dialog_negative, negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final QsAlertDialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            // With no text, the button is hidden and gets no click handler.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog and which, but the dialog is not dismissed for
                    // it; EndMeetingDialog's listener, for example, calls dismiss itself.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
