/*
 * A bottom-menu screen-share button with two looks. ON shows the stop-sharing label in the primary
 * colour; OFF shows the start-sharing label in the dimmed colour. The item keeps no state of its
 * own; callers drive it entirely through setState.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class ShareItem extends LinearLayout implements BottomMenuItem {

    private ImageView iconImg;
    private TextView iconText;

    private Drawable imgStateOn;
    private Drawable imgStateOff;

    private int colorStateOn;
    private int colorStateOff;

    public ShareItem(Context context) {
        this(context, null);
    }

    public ShareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_share_desktop_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_share_desktop_off);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);

        // Outside the layout editor, the item starts drawn as OFF. In the editor, only a fixed
        // label is set and the icon stays as the layout defines it.
        if (isInEditMode()) {
            iconText.setText("共享屏幕");
        } else {
            setState(STATE.OFF);
        }
    }

    @Override
    public void setState(STATE state) {
        // States other than ON and OFF leave the icon, colour and label unchanged.
        if (state == STATE.ON) {
            iconImg.setImageDrawable(imgStateOn);
            iconText.setTextColor(colorStateOn);
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_stop_share_desktop));
        } else if (state == STATE.OFF) {
            iconImg.setImageDrawable(imgStateOff);
            iconText.setTextColor(colorStateOff);
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_start_share_desktop));
        }
    }
}
