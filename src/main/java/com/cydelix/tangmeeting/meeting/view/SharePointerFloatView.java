/*
 * Shows a pointer image in a floating overlay window that the user drags around the screen. Each
 * touch moves the window by writing x and y into the WindowManager layout params given through
 * setParams, and a tap that stays within the touch slop is reported to the IFloatWindowCallback.
 * After five seconds without a touch the pointer fades to 0.4 alpha; a press restores full opacity
 * and a release restarts the timer. Near the right or bottom screen edge the pointer image is
 * rotated by a matrix, with a margin that stops it from switching back at the same spot.
 */
package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

public class SharePointerFloatView extends QsFloatView {

    private static final String  TAG          = "AVCallFloatView";


    private ImageView            pointer ;
    private WindowManager        windowManager  = null;
    private WindowManager.LayoutParams mParams        = null;

    /**
     * Touch offset inside this view at ACTION_DOWN, subtracted from raw screen coordinates so the
     * spot under the finger stays fixed while dragging.
     */
    private float                xInView;
    private float                yInView;
    /**
     * Screen position at ACTION_DOWN, compared with the last position at ACTION_UP to tell a tap
     * from a drag.
     */
    private float                xDownInScreen;
    private float                yDownInScreen;
    private float                xInScreen;
    private float                yInScreen;
    private boolean              isAnchoring = false;

    /**
     * Fades the pointer to 0.4 alpha over 200 ms; posted with a 5000 ms delay on attach and after
     * each release.
     */
    private Runnable             noOpRunnable;

    private IFloatWindowCallback mCallback;
    private Context              mContext;


    /**
     * Pointer size in pixels, filled in by the global layout listener; it is zero until the first
     * layout, which also makes the edge margin in updateViewPosition zero.
     */
    int                          pWidth;
    int                          pHeight;
    int                          state          = 0;                                              //状态 NORMAL 0
                                                                                                  // BOTTOM 1
                                                                                                  // RIGHT 2
                                                                                                  // BOTTOM-RIGHT 3

    public SharePointerFloatView(Context context, IFloatWindowCallback callback) {
        super(context);
        this.mCallback = callback;
        this.mContext = context;
        initView(R.layout.gnet_share_pointer_layout);
        noOpRunnable = new Runnable() {

            @Override
            public void run() {
                pointer.animate().alpha(0.4f).setDuration(200).start();
            }
        };

    }

    private void initView(int layoutId) {
        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View root = inflater.inflate(layoutId, null);
        pointer =  root.findViewById(R.id.gnet_share_pointer);
        this.addView(root);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener stays registered, so pWidth and pHeight are refreshed on every later layout
        // pass of the pointer.
        pointer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pWidth = pointer.getWidth();
                pHeight = pointer.getHeight();
            }
        });
        pointer.postDelayed(noOpRunnable, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(noOpRunnable);
    }

    @Override
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Pressing brings the pointer back to full opacity and cancels a pending fade, so
                // it does not dim in the middle of a drag.
                pointer.setAlpha(1.0f);
                this.removeCallbacks(noOpRunnable);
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
                // A release within the scaled touch slop on both axes counts as a tap; with a slop
                // of 24 px, a finger that moved 10 px right and 5 px down still fires viewClick.
                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                                && Math.abs(yDownInScreen - yInScreen) <=
                                ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (mCallback != null) {
                        mCallback.viewClick(mContext);
                    }
                }
                // Restarts the idle timer, so the pointer dims 5 s after the last release.
                this.postDelayed(noOpRunnable, 5000);
                break;
        }
        return false;
    }

    /**
     * Moves the overlay window to follow the finger, then picks the pointer's rotation from its
     * distance to the right and bottom screen edges. mParams must have been supplied through
     * setParams before the first ACTION_MOVE.
     */
    private void updateViewPosition() {
        //相对于手机屏幕
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        Log.e(TAG, "x  " + mParams.x + "   y  " + mParams.y);
        windowManager.updateViewLayout(this, mParams);

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;

        // Edge margin of 1.2 pointer widths; with pWidth 100 on a 1080 px wide screen, delt is 120
        // and x above 960 counts as near the right edge.
        int delt = (int) (1.2f * pWidth);

        // The corner test must come before the single-edge tests, because each of those would also
        // match a corner position.
        if (screenWidth - mParams.x < delt && screenHeight - mParams.y < delt) {
            state = 3;
            Log.e(TAG, "x  " );
            Matrix matrix = new Matrix();
            // Rotation pivots on the pointer's centre, using integer halves of its size.
            matrix.setRotate(180, pWidth / 2, pHeight / 2);
            pointer.setImageMatrix(matrix);
        }else if (screenWidth - mParams.x < delt ) {
            state = 2;
            Matrix matrix = new Matrix();
            matrix.setRotate(90, pWidth / 2, pHeight / 2);
            pointer.setImageMatrix(matrix);
        }else if(screenHeight - mParams.y < delt ){
            state = 1;
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, pWidth / 2, pHeight / 2);
            pointer.setImageMatrix(matrix);
        }else {
            // Away from both edges, the state returns to 0 only after the window moves a further
            // pointer size past the margin. In the example above, state 2 clears once x drops
            // below 1080 - 120 - 100 = 860, so between 860 and 960 the rotation holds instead of
            // flipping at one boundary.
            if((state == 1 && mParams.y < (screenHeight - delt - pHeight) )
                    || (state == 2 && mParams.x < (screenWidth - delt - pWidth) )
                    || (state == 3 && mParams.x < (screenWidth - delt - pWidth ) && mParams.y < (screenHeight - delt - pHeight) ) ) {
                state = 0;
                Matrix matrix = new Matrix();
                matrix.setRotate(0, pWidth / 2, pHeight / 2);
                pointer.setImageMatrix(matrix);
            }
        }
    }
}
