/*
 * Overlay view holding one styled text tip; its window parameters are kept through setParams.
 */
package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The short tip beside the stop-share button while the screen is shared, in an overlay window of
 * its own.
 */
public class QsTipFloatView extends FrameLayout {

    private WindowManager.LayoutParams params;

    public QsTipFloatView(Context context) {
        super(context);
        TextView tip = new TextView(context);
        // 8 dp from the density, truncated. The sides get all of it and top and bottom half, so
        // density 2 gives 16 px and 8 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        tip.setBackgroundResource(R.drawable.gnet_shape_toast_bg);
        tip.setTextColor(0xFFFFFFFF);
        tip.setTextSize(13);
        tip.setText(R.string.gnet_share_stop_tip);
        addView(tip);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }
}
