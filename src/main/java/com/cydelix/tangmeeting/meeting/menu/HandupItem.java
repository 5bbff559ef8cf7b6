/*
 * A bottom-menu hands-up button whose icon and label colour follow the ON, OFF or DISABLE state.
 * setState draws the given state and records it in preState. ENABLE is never drawn; it only lifts
 * a DISABLE back to OFF. updateView redraws whatever preState holds.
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

public class HandupItem extends LinearLayout implements BottomMenuItem {

    private ImageView iconImg;
    private TextView iconText;

    private Drawable imgStateOn;
    private Drawable imgStateOff;
    private Drawable imgStateDisable;

    private int colorStateOn;
    private int colorStateOff;
    private int colorStateDisable;

    /**
     * Last state passed to setState other than ENABLE. getPreState and updateView read it back.
     */
    private STATE preState = STATE.OFF;

    public HandupItem(Context context) {
        this(context, null);
    }

    public HandupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_handup_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_handup_off);
        imgStateDisable = ContextCompat.getDrawable(context, R.drawable.gnet_handup_disable);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateDisable = ContextCompat.getColor(context, R.color.gnet_alpha_30_white);

        iconImg.setImageDrawable(imgStateOn);
        // In the layout editor, a fixed English label replaces the string lookup through
        // TangSdkApp.
        if (isInEditMode()) {
            iconText.setText("Hands up");
        } else {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_menu_handup));
        }
    }

    @Override
    public void setState(STATE state) {
        // For example, DISABLE then ENABLE draws OFF. ON then ENABLE changes nothing, and preState
        // stays ON.
        if (state == STATE.ENABLE) { //仅当前为DISABLE时，才恢复为OFF状态
            if (preState == STATE.DISABLE) {
                setState(STATE.OFF);
                preState = STATE.OFF;
            }
        } else {
            if (state == STATE.ON) {
                iconImg.setImageDrawable(imgStateOn);
                iconText.setTextColor(colorStateOn);
            } else if (state == STATE.OFF) {
                iconImg.setImageDrawable(imgStateOff);
                iconText.setTextColor(colorStateOff);
            } else if (state == STATE.DISABLE) {
                iconImg.setImageDrawable(imgStateDisable);
                iconText.setTextColor(colorStateDisable);
            }
            // This runs for every state except ENABLE. A state other than ON, OFF or DISABLE is
            // therefore recorded without changing the drawing.
            preState = state;
        }
    }

    public void updateView(){
        // preState is never ENABLE, so this always takes the drawing branch of setState.
        setState(preState);
    }

    public STATE getPreState() {
        return preState;
    }
}
