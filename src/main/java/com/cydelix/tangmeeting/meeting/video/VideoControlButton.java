/*
 * A small overlay bar with two buttons, one that toggles the camera and one that closes a video.
 * setState picks which button is visible and whether the bar itself shows. Clicks go to a single
 * ClickListener, and a user id can be attached so callers know which video the bar belongs to.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydelix.tangmeeting.R;

public class VideoControlButton extends LinearLayout {
    /**
     * setState uses these values one at a time rather than combined as flags: GONE hides both
     * buttons and the bar, CAMERA shows only the toggle-camera button, and CLOSE shows only the
     * close-video button.
     */
    public static final int STATE_GONE = 1 << 2;
    public static final int STATE_CAMERA = 1 << 0;
    public static final int STATE_CLOSE = 1 << 1;

    private View btnToggleCamer;
    private View btnCloseVideo;
    /**
     * -1 means no state has been set yet, so the first setState call always applies, and isShowing
     * returns false until then.
     */
    private int currentState = -1;
    private ClickListener clickListener;

    /**
     * Only stored and handed back to callers; nothing in this class reads it.
     */
    private long userId;

    public VideoControlButton(Context context) {
        this(context, null);
    }

    public VideoControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.gnet_layout_video_control_btns, this);

        btnToggleCamer = root.findViewById(R.id.vc_toggle_camera);
        btnCloseVideo = root.findViewById(R.id.vc_close_video);

        // Both buttons start hidden, and the bar's own visibility is left to setState.
        btnToggleCamer.setVisibility(View.GONE);
        btnCloseVideo.setVisibility(View.GONE);

        btnToggleCamer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setClickListener is called are dropped.
                if (clickListener != null) {
                    clickListener.onToggleCameraClicked();
                }
            }
        });

        btnCloseVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseVideoClicked();
                }
            }
        });

    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setState(int state) {
        // Setting the state that is already current skips all visibility updates.
        if (currentState == state) return;
        switch (state) {
            case STATE_GONE:
                btnToggleCamer.setVisibility(View.GONE);
                btnCloseVideo.setVisibility(View.GONE);
                hide();
                break;
            case STATE_CAMERA:
                btnToggleCamer.setVisibility(View.VISIBLE);
                btnCloseVideo.setVisibility(View.GONE);
                show();
                break;
            case STATE_CLOSE:
                btnToggleCamer.setVisibility(View.GONE);
                btnCloseVideo.setVisibility(View.VISIBLE);
                show();
                break;
        }
        currentState = state;
    }

    public boolean isShowing() {
        return currentState >- 1 && currentState != STATE_GONE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the bar's layout space, so neighbouring views do not shift when it
        // hides.
        setVisibility(View.INVISIBLE);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public interface ClickListener {
        void onToggleCameraClicked();
        void onCloseVideoClicked();
    }

}
