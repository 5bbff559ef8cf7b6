/*
 * Builds a transient notice window from a fixed layout. Only its Builder can create one, filling
 * in the message and, when given, the icon. Showing and closing are left to the caller.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * A notice shown for a while (AlertManager closes it): an optional icon above the message. It
 * neither dims the screen nor takes its touches.
 */
public class QsAlert extends Dialog {

    private QsAlert(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_layout_qs_alert);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background form the visible
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // NOT_TOUCH_MODAL passes touches outside the notice to the window behind, and
            // NOT_FOCUSABLE leaves key input there too, so the screen behind stays usable.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static class Builder {
        private final Context context;
        private String message;
        private int iconId = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A drawable id, or -1 for no icon.
         */
        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public QsAlert create() {
            QsAlert alert = new QsAlert(context);
            ((TextView) alert.findViewById(R.id.gnet_qs_alert_message)).setText(message);
            // Only an id other than -1 touches the icon view; otherwise the icon keeps the
            // visibility its layout gives it.
            if (iconId != -1) {
                ImageView icon = (ImageView) alert.findViewById(R.id.gnet_qs_alert_icon);
                icon.setImageResource(iconId);
                icon.setVisibility(View.VISIBLE);
            }
            return alert;
        }
    }
}
