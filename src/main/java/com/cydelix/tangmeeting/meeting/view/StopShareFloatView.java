/*
 * Draggable floating overlay window that shows a mask view while pressed and reports a tap to an
 * IFloatWindowCallback. After a drag it slides itself to the left or right screen edge. Dragging
 * writes x and y into the WindowManager layout params passed in by setParams, which must be set
 * before the first move. AnchorAnimRunnable, posted on this view, drives the slide. The shared
 * isAnchoring flag makes onTouchEvent swallow every touch until that animation ends or the view
 * leaves its window.
 */
package com.cydelix.tangmeeting.meeting.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

public class StopShareFloatView extends QsFloatView {

    private static final String  TAG          = "AVCallFloatView";

    /**
     * Shown on ACTION_DOWN and hidden on ACTION_UP, so it is visible only while the finger is
     * down.
     */
    private View maskView ;
    private WindowManager        windowManager  = null;
    private WindowManager.LayoutParams mParams        = null;

    /**
     * Touch offset inside the view at ACTION_DOWN, kept so the window can be placed with the press
     * point staying under the finger.
     */
    private float                xInView;
    private float                yInView;
    private float                xDownInScreen;
    private float                yDownInScreen;
    private float                xInScreen;
    private float                yInScreen;
    /**
     * Set while the slide animation runs; AnchorAnimRunnable clears it when it finishes or finds
     * the view detached.
     */
    private boolean              isAnchoring    = false;
    private boolean              isShowing      = false;
    private IFloatWindowCallback mCallback;
    private Context              mContext;

    public StopShareFloatView(Context context, IFloatWindowCallback callback) {
        super(context);
        this.mCallback = callback;
        this.mContext = context;
        initView(R.layout.gnet_stop_share_layout);
    }

    private void initView(int layoutId) {
        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View root = inflater.inflate(layoutId, null);
        maskView =  root.findViewById(R.id.gnet_stop_share_mask);
        this.addView(root);
    }


    @Override
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the event without handling it stops a new drag from competing with the
        // animation over mParams.
        if (isAnchoring) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                maskView.setVisibility(VISIBLE);
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release within the scaled touch slop on both axes is a tap; any release beyond
                // it on either axis slides the view to a side instead.
                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                                && Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext())
                                .getScaledTouchSlop()) {
                    if (mCallback != null) {
                        mCallback.viewClick(mContext);
                    }
                } else {
                    anchorToSide();
                }
                // The mask is hidden after either outcome.
                maskView.setVisibility(GONE);
                break;
        }
        return false;
    }

    /**
     * Places the window at the raw touch point minus the press offset and applies it at once;
     * requires mParams from setParams.
     */
    private void updateViewPosition() {
        //相对于手机屏幕
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        Log.e(TAG, "x  " + mParams.x + "   y  " + mParams.y);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Works out how far the window must move and how long that should take, then posts
     * AnchorAnimRunnable on this view. isAnchoring is set first, so touches are ignored from this
     * point on.
     */
    private void anchorToSide() {
        isAnchoring = true;
        {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            int screenWidth = point.x;
            int screenHeight = point.y;

            int delX = 0;
            int delY = 0;
            // The side follows the view's horizontal centre: centres at or left of half the screen
            // go to the left edge and the rest go to the right, and each pair of branches gives
            // the same result. Example: screenWidth 1080, width 200 and x 700 give middleX 800, so
            // delX = 1080 - 700 - 200 = 180.
            int middleX = mParams.x + this.getWidth() / 2;
            int padding = dp2px(0);
            if (middleX <= this.getWidth() / 2 + padding) {//靠左
                delX = padding - mParams.x;
            } else if (middleX <= screenWidth / 2) {//靠左
                delX = padding - mParams.x;
            } else if (middleX >= screenWidth - this.getWidth() / 2 - dp2px(25)) {//靠右
                delX = screenWidth - mParams.x - getWidth() - padding;
            } else {//靠右
                delX = screenWidth - mParams.x - getWidth() - padding;
            }

            // Vertically, the view moves only when it overhangs the top or bottom edge, and then
            // just far enough to sit inside; otherwise delY stays 0.
            if (mParams.y < padding) {//靠上
                delY = padding - mParams.y;
            } else if (mParams.y + this.getHeight() + padding >= screenHeight) {//靠下
                delY = screenHeight- padding  - mParams.y - getHeight();
            }


            Log.e(TAG, "xDistance  " + delX + "   yDistance" + delY);
            // Duration scales with the larger displacement: 600 ms for a full screen width or 900
            // ms for a full screen height. In the example, 180 / 1080 * 600 gives 100 ms. A tie,
            // including no movement at all, uses the vertical formula.
            int animTime = 0;
            if (Math.abs(delX) > Math.abs(delY)) {
                animTime = (int) ((float) delX / screenWidth * 600);
            } else {
                animTime = (int) ((float) delY / screenHeight * 900);
            }
            // The displacement is negative when moving left or up, so the time is made positive
            // here.
            post(new AnchorAnimRunnable(Math.abs(animTime)
                                                , delX, delY, System.currentTimeMillis()));

        }
    }




    /**
     * Moves the window from where it was at construction by the given distances, one step per run,
     * re-posting itself every 16 ms until animTime has passed.
     */
    private class AnchorAnimRunnable implements Runnable {

        private int          animTime;
        private int          xDistance;
        private int          yDistance;
        private long         currentStartTime;
        private Interpolator interpolator;
        private int          startX;
        private int          startY;

        public AnchorAnimRunnable(int animTime, int xDistance, int yDistance, long time) {
            this.animTime = animTime;
            this.currentStartTime = time;
            interpolator = new AccelerateDecelerateInterpolator();
            this.xDistance = xDistance;
            this.yDistance = yDistance;
            // The start point is captured when the runnable is created, before it is posted.
            startX = mParams.x;
            startY = mParams.y;
        }

        /**
         * isAttachedToWindow is a View method from API 19, which the annotation declares for this
         * method.
         */
        @Override
        @TargetApi(19)
        public void run() {
            // When the time is up, the window is placed exactly on the target, so truncation in
            // earlier steps leaves no gap. An animTime of 0 ends here on the first run, before the
            // division below.
            if (System.currentTimeMillis() >= currentStartTime + animTime) {
                isAnchoring = false;
                mParams.x = startX + xDistance;
                mParams.y = startY + yDistance;
                if (isAttachedToWindow()) {
                    windowManager.updateViewLayout(StopShareFloatView.this, mParams);
                }
                return;
            }
            // Elapsed fraction of animTime, eased so the motion speeds up and then slows. Halfway
            // through the interpolator gives 0.5, so the x step is xDistance * 0.5.
            float delta = interpolator.getInterpolation((float)(System.currentTimeMillis() - currentStartTime)
                                                                / animTime);
            int xMoveDistance = (int) (xDistance * delta);
            int yMoveDistance = (int) (yDistance * delta);
            Log.e(TAG, "delta:  " + delta + "  xMoveDistance  " + xMoveDistance + "   yMoveDistance  " + yMoveDistance);
            mParams.x = startX + xMoveDistance;
            mParams.y = startY + yMoveDistance;
            // If the view has left its window, the animation stops and releases the touch lock;
            // the last computed position stays only in mParams.
            if (!isAttachedToWindow()) {
                isAnchoring = false;
                return;
            }
            windowManager.updateViewLayout(StopShareFloatView.this, mParams);
            postDelayed(this, 16);
        }

    }

}
