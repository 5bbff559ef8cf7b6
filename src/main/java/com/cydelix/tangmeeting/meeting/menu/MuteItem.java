/*
 * A bottom-menu mute button with separate icons for network (VOIP) and phone (PSTN) audio in muted
 * and unmuted states, plus a warning look when no audio is chosen. The item keeps no state of its
 * own. Each setState call overwrites the icon, colour and label from the given STATE. States it
 * does not handle leave the view as it was.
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

public class MuteItem extends LinearLayout implements BottomMenuItem {

    private ImageView iconImg;
    private TextView iconText;

    private Drawable imgVoipMuteOn;
    private Drawable imgVoipMuteOff;
    private Drawable imgPstnMuteOn;
    private Drawable imgPstnMuteOff;
    private Drawable imgStateNone;
    private int colorStateOn;
    private int colorStateOff;
    private int colorStateNone;

    public MuteItem(Context context) {
        this(context, null);
    }

    public MuteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgVoipMuteOn = ContextCompat.getDrawable(context, R.drawable.gnet_voip_mute_on);
        imgVoipMuteOff = ContextCompat.getDrawable(context, R.drawable.gnet_voip_mute_off);

        imgPstnMuteOn = ContextCompat.getDrawable(context, R.drawable.gnet_pstn_mute_on);
        imgPstnMuteOff = ContextCompat.getDrawable(context, R.drawable.gnet_pstn_mute_off);

        imgStateNone = ContextCompat.getDrawable(context, R.drawable.gnet_no_audio);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateNone = ContextCompat.getColor(context, R.color.gnet_color_warning);

        // Starts with the VOIP muted icon. The text colour stays at the layout default until the
        // first setState call.
        iconImg.setImageDrawable(imgVoipMuteOn);
        // In the layout editor, a fixed label replaces the string lookup through TangSdkApp.
        if(isInEditMode()){
            iconText.setText("Select Audio");
        }else {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
        }
    }

    @Override
    public void setState(STATE state) {
        // There are two separate if-chains: the first covers VOIP states, the second covers PSTN
        // states and NONE. A state matches at most one branch, and any other state, such as ON, is
        // ignored.
        if (state == STATE.VOIP_MUTE_ON) {
            // All four mute states share one label. Only the icon and colour tell them apart: ON
            // states use the primary colour and OFF states use gnet_alpha_40_white.
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgVoipMuteOn);
            iconText.setTextColor(colorStateOn);
        } else if (state == STATE.VOIP_MUTE_OFF) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgVoipMuteOff);
            iconText.setTextColor(colorStateOff);
        }

        if (state == STATE.PSTN_MUTE_ON) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgPstnMuteOn);
            iconText.setTextColor(colorStateOn);
        } else if (state == STATE.PSTN_MUTE_OFF) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute));
            iconImg.setImageDrawable(imgPstnMuteOff);
            iconText.setTextColor(colorStateOff);
        } else if (state == STATE.NONE) {
            iconImg.setImageDrawable(imgStateNone);
            iconText.setTextColor(colorStateNone);
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_choose));
        }
    }
}
