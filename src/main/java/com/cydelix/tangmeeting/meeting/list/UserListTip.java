/*
 * Shows a tip bar above the user list that holds at most one of two messages: a hide-attendee tip
 * or a mute tip, plus a close button. Each show or hide method updates the parallel flags and
 * tipTexts arrays, which are indexed by the TYPE_ constants, then calls updateVisibility.
 * updateVisibility picks the text, sets currentShowType and shows or hides the view. The
 * hide-attendee tip takes priority: showing it clears the mute tip, and a mute tip requested while
 * it is up is dropped rather than queued. Clicking close hides whichever tip is current and
 * reports its type to the listener.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * 用户列表顶部tip栏，包含“操作tip”与“静音tip”
 * <p>
 * “操作tip”显示时，不再显示“静音tip”。
 */

public class UserListTip extends LinearLayout {

    private TextView mTextView;
    private View mCloseBtn;

    public static final int TYPE_HIDE_ATTENDEE = 0;
    public static final int TYPE_MUTE          = 1;
    /**
     * Type now on screen, or TYPE_HIDE (-1) when the bar is gone. The close handler switches on
     * this value, so only updateVisibility should set it.
     */
    private int currentShowType = -1;
    public static final int  TYPE_HIDE = -1;

    /**
     * Index 0 is the hide-attendee tip and index 1 is the mute tip. The show methods keep at most
     * one entry true at a time.
     */
    private Boolean[] flags = new Boolean[]{false, false};

    private String[] tipTexts = new String[]{"", ""};

    public interface OnTipClosedListener {
        void onTipClosed(int tipType);
    }

    private OnTipClosedListener onTipClosedListener;

    public UserListTip(Context context) {
        super(context);
        init(context);
    }

    public UserListTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserListTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_userlist_tip, this);
        mTextView = (TextView) findViewById(R.id.gnet_user_list_tip_txt);
        mCloseBtn = findViewById(R.id.gnet_user_list_tip_close);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is shown, currentShowType is TYPE_HIDE and the click does nothing.
                // Otherwise the tip is hidden first and the listener is told afterwards.
                switch (currentShowType) {
                    case TYPE_HIDE_ATTENDEE:
                        hideHideAttendeeTip();
                        onTipClosedListener.onTipClosed(TYPE_HIDE_ATTENDEE);
                        break;
                    case TYPE_MUTE:
                        hideMuteTip();
                        onTipClosedListener.onTipClosed(TYPE_MUTE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setOnTipClosedListener(OnTipClosedListener onTipClosedListener) {
        this.onTipClosedListener = onTipClosedListener;
    }

    public void showMuteTip(String text) {
        // The request is dropped, not stored. For example, showHideAttendeeTip("a"), then
        // showMuteTip("b"), then hideHideAttendeeTip() leaves the bar gone rather than showing
        // "b".
        if(flags[TYPE_HIDE_ATTENDEE]) {
            return;
        }
        this.tipTexts[TYPE_MUTE] = text;
        flags[TYPE_MUTE] = true;
        updateVisibility();
    }

    public void hideMuteTip() {
        flags[TYPE_MUTE] = false;
        tipTexts[TYPE_MUTE] = "";
        updateVisibility();
    }

    public void showHideAttendeeTip(String text) {
        tipTexts[TYPE_HIDE_ATTENDEE] = text;
        flags[TYPE_HIDE_ATTENDEE] = true;
        flags[TYPE_MUTE] = false;
        tipTexts[TYPE_MUTE] = "";
        updateVisibility();
    }

    public void hideHideAttendeeTip() {
        tipTexts[TYPE_HIDE_ATTENDEE] = "";
        flags[TYPE_HIDE_ATTENDEE] = false;
        updateVisibility();
    }

    private void updateVisibility() {
        String text = "";
        int type = TYPE_HIDE;
        // Later indexes overwrite earlier ones, so if both flags were set the mute tip would win.
        // The show methods keep that case from arising.
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                text = tipTexts[i];
                type = i;
            }
        }
        // An empty or null text hides the bar even when its flag is set, and resets
        // currentShowType to TYPE_HIDE.
        if (!TextUtils.isEmpty(text)) {
            this.mTextView.setText(text);
            currentShowType = type;
            setVisibility(VISIBLE);
        } else {
            currentShowType = TYPE_HIDE;
            setVisibility(GONE);
        }
    }

    /**
     * Any tipType other than the two constants is ignored, here and in hideTip.
     */
    public void showTip(String tipText, int tipType) {
        if (tipType == TYPE_HIDE_ATTENDEE) {
            showHideAttendeeTip(tipText);
        } else if (tipType == TYPE_MUTE) {
            showMuteTip(tipText);
        }
    }

    public void hideTip(int tipType) {
        if (tipType == TYPE_HIDE_ATTENDEE) {
            hideHideAttendeeTip();
        } else if (tipType == TYPE_MUTE) {
            hideMuteTip();
        }
    }
}
