/*
 * Manages the shared-movie player's area. A GestureDetector turns touches into single and double
 * clicks for one listener. updateLayout resizes the player within the media container for layout
 * types 1 to 3 and tells a second listener. Sizing happens only when the player's parameters are
 * RelativeLayout ones; the container only supplies the size.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetVideoPlayerController;

/**
 * The inside of the shared-movie player: it holds the movie's surface and its controller, turns
 * taps into clicks and double clicks, and places the player in the media area by layout type
 * (1 small window in the corner, 2 half the area, 3 the whole area).
 */
public class SectionView extends FrameLayout {

    public interface OnTouchEventListener {
        boolean onClicked();

        void onDoubleClicked();
    }

    public interface OnLayoutChangedListener {
        void changed(int layoutType);
    }

    private final GnetVideoPlayer player;
    private RelativeLayout mediaContainer;
    /**
     * Starts at 3 and is updated by every updateLayout call, even when the player's parameters
     * can't be changed.
     */
    private int layoutType = 3;
    private OnTouchEventListener touchEventListener;
    private OnLayoutChangedListener layoutChangedListener;
    private final GestureDetector gestureDetector;

    public SectionView(Context context, GnetVideoPlayer player) {
        super(context);
        this.player = player;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector, and so this view, receive the rest
                // of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap; the
                // listener's return decides whether the tap counts as handled.
                return touchEventListener != null && touchEventListener.onClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchEventListener != null) {
                    touchEventListener.onDoubleClicked();
                }
                return true;
            }
        });
    }

    public void setMediaContainer(RelativeLayout container) {
        this.mediaContainer = container;
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.touchEventListener = listener;
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    public int getLayoutType() {
        return layoutType;
    }

    /**
     * The controller's title follows the meeting's bars.
     */
    public void onBarVisibilityChanged(boolean isVisible) {
        // Only direct children are checked.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof GnetVideoPlayerController) {
                ((GnetVideoPlayerController) getChildAt(i)).setTitleVisible(isVisible);
            }
        }
    }

    /**
     * Orientation 1 and 2 are portrait (halves stacked), 3 and 4 landscape (halves side by side).
     * notify tells the listener about the new type.
     */
    public void updateLayout(int layoutType, int orientation, boolean notify) {
        this.layoutType = layoutType;
        ViewGroup.LayoutParams params = player.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
            int width = mediaContainer != null ? mediaContainer.getWidth() : 0;
            int height = mediaContainer != null ? mediaContainer.getHeight() : 0;
            boolean portrait = orientation == 1 || orientation == 2;
            // addRule with 0 removes the top and left anchors, so every type hangs from the
            // bottom-right corner.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // With no container, or one not yet laid out (size 0), any type falls back to filling
            // the parent.
            if (layoutType == 3 || width == 0 || height == 0) {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
            } else if (layoutType == 2) {
                // Type 2 in a 1080x1920 portrait container gives full width by 960 high; in a
                // 1920x1080 landscape one, 960 wide by full height.
                lp.width = portrait ? LayoutParams.MATCH_PARENT : width / 2;
                lp.height = portrait ? height / 2 : LayoutParams.MATCH_PARENT;
            } else {
                // Any type other than 2 or 3 lands here: a 1080x1920 container gives a 360x640
                // window.
                lp.width = width / 3;
                lp.height = height / 3;
            }
            player.setLayoutParams(lp);
        }
        if (layoutType == 1) {
            // Raises the small window above its siblings so they don't cover it.
            player.bringToFront();
        }
        // With notify false, the type changes without telling the listener.
        if (notify && layoutChangedListener != null) {
            layoutChangedListener.changed(layoutType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
