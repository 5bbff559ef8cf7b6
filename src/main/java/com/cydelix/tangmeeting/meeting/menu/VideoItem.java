/*
 * A bottom-menu camera button that inflates a shared icon-and-label layout, preloads four
 * drawables and three text colours, and in setState swaps the icon, label colour and label text to
 * match the given state. It starts out showing the "on" icon. When video is disabled in the
 * configuration, setState hides the view and does not record the state, so getState returns null
 * if no state was ever accepted.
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

public class VideoItem extends LinearLayout implements BottomMenuItem {

    /**
     * Last state accepted by setState; null until the first accepted call.
     */
    private BottomMenuItem.STATE state;

    private int colorStateOn;
    private int colorStateOff;
    private int colorStateFault;

    private Drawable imgStateOn;
    private Drawable imgStateOff;
    private Drawable imgStateNone;
    private Drawable imgStateFault;

    private ImageView iconImg;
    private TextView iconText;

    public VideoItem(Context context) {
        this(context, null);
    }

    public VideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the item layout's children to this LinearLayout, so
        // the findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);

        iconImg = findViewById(R.id.bottom_menu_item_icon_img);
        iconText = findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_video_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_video_off);
        imgStateNone = ContextCompat.getDrawable(context, R.drawable.gnet_video_disable);
        imgStateFault = ContextCompat.getDrawable(context, R.drawable.gnet_video_fault);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateFault = ContextCompat.getColor(context, R.color.gnet_color_warning);

        iconImg.setImageDrawable(imgStateOn);
        // In a layout editor preview a literal label is set instead of reading the string
        // resource.
        if (isInEditMode()) {
            iconText.setText("摄像头");
        } else {
            iconText.setText(getResources().getString(R.string.gnet_meeting_camera));
        }
    }

    @Override
    public void setState(BottomMenuItem.STATE state) {
        // With video disabled in the configuration the item is removed from layout (GONE), and the
        // state is left unchanged; nothing in this class makes it visible again.
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            setVisibility(GONE);
            return;
        }
        this.state = state;

        // The label is reset on every call because FAULT replaces it with a fault text; without
        // this reset, leaving FAULT would keep showing that text.
        iconText.setText(getResources().getString(R.string.gnet_meeting_camera));
        if (state == BottomMenuItem.STATE.ON) {
            iconImg.setImageDrawable(imgStateOn);
            iconText.setTextColor(colorStateOn);
        } else if (state == BottomMenuItem.STATE.OFF) {
            iconImg.setImageDrawable(imgStateOff);
            iconText.setTextColor(colorStateOff);
        } else if (state == BottomMenuItem.STATE.NONE) {
            // NONE uses the disabled icon but shares the OFF text colour.
            iconImg.setImageDrawable(imgStateNone);
            iconText.setTextColor(colorStateOff);
        } else if (state == BottomMenuItem.STATE.FAULT) {
            iconImg.setImageDrawable(imgStateFault);
            iconText.setTextColor(colorStateFault);
            iconText.setText(getResources().getString(R.string.gnet_qseye_meeting_btn_fault));
        }
    }


    public BottomMenuItem.STATE getState() {
        return state;
    }
}
