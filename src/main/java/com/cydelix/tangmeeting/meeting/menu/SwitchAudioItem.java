/*
 * A bottom-menu button for switching between network (VOIP) and phone (PSTN) audio. setState picks
 * the label for the current mode and remembers the mode in currentState. In PSTN mode it shows a
 * disabled icon when record-audio permission is missing and the "audioPermAsked" preference is
 * true. setPressed draws the touch highlight but skips it in PSTN mode without that permission.
 * updateView re-runs setState so the icon reflects the current permission.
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
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SharedUtils;

public class SwitchAudioItem extends LinearLayout implements BottomMenuItem {

    private ImageView iconImg;
    private TextView iconText;

    private Drawable imgStatePressed;
    private Drawable imgStateNormal;
    private Drawable imgStateDisable;

    private int colorPressed;
    private int colorNormal;
    /**
     * Kept for the permission check and the shared-preference read.
     */
    private Context mContext;
    /**
     * Null until the first setState call. If updateView runs before then, it passes null, which
     * only resets the icon.
     */
    private STATE currentState;

    public SwitchAudioItem(Context context) {
        this(context, null);
    }

    public SwitchAudioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgStatePressed = ContextCompat.getDrawable(context, R.drawable.gnet_switch_audio_pressed);
        imgStateNormal = ContextCompat.getDrawable(context, R.drawable.gnet_switch_audio);
        imgStateDisable = ContextCompat.getDrawable(context, R.drawable.gnet_switch_audio_disable);

        colorPressed = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorNormal = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);

        iconImg.setImageDrawable(imgStateNormal);
        iconText.setTextColor(colorNormal);

        if (isInEditMode()) {
            iconText.setText("切换电话");
        } else {
            iconText.setText(getResources().getString(R.string.gnet_meeting_mobile_change));
        }
    }

    @Override
    public void setState(STATE state) {
        // Clears a disabled or pressed icon left by an earlier call. The text colour is not reset
        // here, so a colour set by setPressed stays.
        iconImg.setImageDrawable(imgStateNormal);//先恢复默认图标
        if (state == STATE.VOIP) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_change));
        } else if (state == STATE.PSTN) {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_change_net_voice));
            //无录音权限且已请求过权限时，显示“禁用状态”
            if(!PermissionsChecker.hasRecordAudioPerm(mContext) && (boolean)SharedUtils.get(mContext, "audioPermAsked", false)){
                iconImg.setImageDrawable(imgStateDisable);
            }
        }
        currentState = state;
    }

    @Override
    public void setPressed(boolean pressed) {
        //没权限，不能有按压效果
        if (currentState == STATE.PSTN && !PermissionsChecker.hasRecordAudioPerm(mContext)) {
            return;
        }
        if (pressed) {
            iconImg.setImageDrawable(imgStatePressed);
            iconText.setTextColor(colorPressed);
        } else {
            iconImg.setImageDrawable(imgStateNormal);
            iconText.setTextColor(colorNormal);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void updateView() {
        // For example, in PSTN mode with permission granted since the last call, this redraws the
        // normal icon in place of the disabled one.
        setState(currentState);
    }
}
