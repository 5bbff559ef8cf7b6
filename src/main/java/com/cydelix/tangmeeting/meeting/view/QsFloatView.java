/*
 * A draggable overlay view. onTouchEvent moves its window by the finger's offset, treats a release
 * within the touch slop as a tap for the callback, and can snap to the nearer side. It drags only
 * after setParams gives it the window's layout parameters; without them, touches go to the
 * FrameLayout.
 */
package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * A view in its own overlay window (FloatWindowManager adds it). As such it is the ball of a
 * minimised meeting: it can be dragged, a tap calls viewClick, and with setAnchorSide it snaps to
 * the nearer screen side on release. Subclasses bring their own content and touches.
 */
public class QsFloatView extends FrameLayout {

    /**
     * Only stored here; whoever adds or removes the window keeps it current.
     */
    private boolean isShowing = false;
    private boolean anchorSide = false;
    private WindowManager.LayoutParams params;
    private IFloatWindowCallback callback;
    /**
     * Finger and window positions at ACTION_DOWN; moves and the tap test are measured from them.
     */
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;

    public QsFloatView(Context context) {
        super(context);
    }

    public QsFloatView(Context context, IFloatWindowCallback callback) {
        super(context);
        this.callback = callback;
        TextView ball = new TextView(context);
        ball.setBackgroundResource(R.drawable.gnet_shape_float_ball);
        ball.setGravity(Gravity.CENTER);
        ball.setTextColor(0xFFFFFFFF);
        ball.setTextSize(12);
        ball.setText(R.string.gnet_float_ball_text);
        addView(ball, new LayoutParams(dp2px(56), dp2px(56)));
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public void setAnchorSide(boolean anchorSide) {
        this.anchorSide = anchorSide;
    }

    protected int dp2px(int dp) {
        // Rounds to the nearest pixel: 56 dp at density 1.33 is 74.48, plus 0.5, truncated to 74.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (params == null) {
            return super.onTouchEvent(event);
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Down at raw (100, 200) with the window at (0, 300), then a move to (160, 180),
                // puts the window at (60, 280).
                params.x = downX + (int) (event.getRawX() - downRawX);
                params.y = downY + (int) (event.getRawY() - downRawY);
                windowManager.updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Both axes must stay within the slop for a tap, and a tap never snaps.
                if (Math.abs(event.getRawX() - downRawX) <= slop && Math.abs(event.getRawY() - downRawY) <= slop) {
                    if (callback != null) {
                        callback.viewClick(getContext());
                    }
                } else if (anchorSide) {
                    Point size = new Point();
                    windowManager.getDefaultDisplay().getSize(size);
                    // Compares the view's center with the screen's. On a 1080-wide screen, a
                    // 150-wide view at x 400 (center 475) goes to 0, and at x 500 (center 575) to
                    // 930.
                    params.x = params.x + getWidth() / 2 <= size.x / 2 ? 0 : size.x - getWidth();
                    // Keeps y between 0 and the screen height minus the view's height.
                    params.y = Math.max(0, Math.min(params.y, size.y - getHeight()));
                    windowManager.updateViewLayout(this, params);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }
}
