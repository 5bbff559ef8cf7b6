/*
 * Keeps its own copy of the gesture flag, because the parent's field is private, and uses it to
 * decide interception.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ScaleFlingView that holds its slide, the surface a shared screen is drawn on: while gestures
 * are on it takes the touches from the surface.
 */
public class ScaleFlingSurfaceView extends ScaleFlingView {

    private boolean gestureEnabled = false;

    public ScaleFlingSurfaceView(Context context) {
        this(context, null);
    }

    public ScaleFlingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        super.setGestureEnabled(enabled);
        this.gestureEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while gestures are on sends the rest of each touch to this view's
        // onTouchEvent instead of to the children. While they are off, the children get the
        // touches.
        return gestureEnabled;
    }
}
