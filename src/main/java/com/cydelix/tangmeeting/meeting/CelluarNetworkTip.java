/*
 * Builds a toast-style banner in code: a centred, padded LinearLayout with the toast background,
 * holding one white TextView with the fixed tip text.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The notice that the meeting lost its data connection to a phone call on the mobile network; the
 * meeting screen shows it while that lasts.
 */
public class CelluarNetworkTip extends LinearLayout {

    public CelluarNetworkTip(Context context) {
        // Passes null attrs, so both constructors build the same view.
        this(context, null);
    }

    public CelluarNetworkTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.gnet_shape_toast_bg);
        // 8 dp converted to pixels and truncated: density 2.0 gives 16 px top and bottom and 32 px
        // left and right.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        TextView text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        // setTextSize(float) is in sp, so the text follows the user's font scale.
        text.setTextSize(13);
        text.setText(R.string.gnet_celluar_network_tip);
        addView(text);
    }
}
