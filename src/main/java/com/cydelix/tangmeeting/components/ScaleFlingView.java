/*
 * Feeds every touch to a pinch detector and a gesture detector while gestures are on. Pinches
 * change a clamped scale, drags above 1x shift the offset, and flings at 1x become page-turn
 * callbacks. applyTransform is the one place where the slide and the annotation image receive
 * scale and translation, so the two always move together. It limits the offset by the bounds from
 * resetScale or, until those are set, by this view's own size.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A touch layer over a shared page (the "slide"): with gestures on it pinches to zoom (1x to 3x),
 * drags the zoomed slide within its bounds, turns flings at 1x into page turns, and reports single
 * and double taps. With gestures off it lets the touches through. It also holds the image the
 * annotations of a shared screen are drawn into.
 */
public class ScaleFlingView extends FrameLayout {

    public interface OnClickListener {
        void onSingleClick();

        void onDoubleClick();
    }

    public interface FlingListener {
        void onFlingLeft();

        void onFlingRight();

        void onScaleChanged(float scale);
    }

    private static final float MAX_SCALE = 3f;
    /**
     * Minimum horizontal travel in pixels, from the down to the up of a fling, for it to count as
     * a page turn.
     */
    private static final int FLING_MIN_DISTANCE = 80;

    private View slide;
    private ImageView imageView;
    private boolean gestureEnabled = false;
    private float scale = 1f;
    private int boundsWidth;
    private int boundsHeight;
    private OnClickListener clickListener;
    private FlingListener flingListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ScaleFlingView(Context context) {
        this(context, null);
    }

    public ScaleFlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so it multiplies the current
                // scale: 2.5 times 1.5 gives 3.75, which is clamped to 3.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report scrolls,
                // flings and taps for that gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onDoubleClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags pan only when zoomed and not during a pinch, so a two-finger zoom does not
                // also pan. The distances are the previous position minus the current one, hence
                // the sign flip.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    translate(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A zoomed slide is panned rather than turned. e1 can be null when the gesture's
                // down event was not seen.
                if (scale > 1f || e1 == null || flingListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // The move must be over 80 px across and more horizontal than vertical: dx -120
                // with dy 40 calls onFlingLeft, while dx 60 is ignored.
                if (Math.abs(dx) > FLING_MIN_DISTANCE && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    if (dx < 0) {
                        flingListener.onFlingLeft();
                    } else {
                        flingListener.onFlingRight();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The view the gestures move and zoom; null for none.
     */
    public void setSlide(View slide) {
        this.slide = slide;
        applyTransform(0, 0);
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setFlingListener(FlingListener listener) {
        this.flingListener = listener;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Back to 1x and no offset, e.g. after a page turn; the size is that of the slide's place,
     * which bounds the later drags.
     */
    public void resetScale(int width, int height) {
        boundsWidth = width;
        boundsHeight = height;
        scale = 1f;
        applyTransform(0, 0);
    }

    /**
     * Back to 1x and centred, e.g. when the slide leaves full screen.
     */
    public void reFixTrans() {
        scale = 1f;
        applyTransform(0, 0);
    }

    /**
     * The image of the annotations, created on first use.
     */
    public ImageView getImageView() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Index 0 puts the image first among the children, so it is drawn beneath any view
            // added in the layout.
            addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return imageView;
    }

    /**
     * Sizes the annotation image to the shared screen's aspect ratio within this view.
     */
    public void setDrawableSize(int width, int height) {
        // Skips the work before this view has been laid out, while its own size is still 0, and
        // for an empty screen size.
        if (width <= 0 || height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole screen inside the view: a 1080x1920 view and a
        // 1920x1080 screen give fit 0.5625, and an image of 1080 by 607.5, truncated to 607.
        float fit = Math.min((float) getWidth() / width, (float) getHeight() / height);
        updateImageViewLayoutParams(width * fit, height * fit);
    }

    public void updateImageViewLayoutParams(float width, float height) {
        LayoutParams params = new LayoutParams((int) width, (int) height);
        params.gravity = android.view.Gravity.CENTER;
        getImageView().setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while gestures are off lets the touch reach whatever lies beneath.
        if (!gestureEnabled) {
            return false;
        }
        // Both detectors see every event, so a pinch and the taps and drags are tracked side by
        // side.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void setScale(float newScale) {
        float old = scale;
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // Nothing is reapplied or reported when the clamp leaves the scale as it was, e.g.
        // pinching further at 3x.
        if (old != scale) {
            // The current offset is passed in again so that applyTransform can tighten it to the
            // new, smaller range when zooming out.
            applyTransform(slideTranslationX(), slideTranslationY());
            if (flingListener != null) {
                flingListener.onScaleChanged(scale);
            }
        }
    }

    private void translate(float dx, float dy) {
        applyTransform(slideTranslationX() + dx, slideTranslationY() + dy);
    }

    private float slideTranslationX() {
        return slide != null ? slide.getTranslationX() : 0;
    }

    private float slideTranslationY() {
        return slide != null ? slide.getTranslationY() : 0;
    }

    /**
     * Scales the slide and the annotation image about their centres and keeps their edges from
     * coming inside the view.
     */
    private void applyTransform(float tx, float ty) {
        // Scaling about the centre widens each side by width*(scale-1)/2, which is how far the
        // offset may go: width 1000 at scale 2 allows ±500, and at 1x the offset is forced to 0.
        float maxX = (boundsWidth > 0 ? boundsWidth : getWidth()) * (scale - 1) / 2;
        float maxY = (boundsHeight > 0 ? boundsHeight : getHeight()) * (scale - 1) / 2;
        tx = Math.max(-maxX, Math.min(maxX, tx));
        ty = Math.max(-maxY, Math.min(maxY, ty));
        View[] targets = {slide, imageView};
        for (View target : targets) {
            if (target != null) {
                target.setScaleX(scale);
                target.setScaleY(scale);
                target.setTranslationX(tx);
                target.setTranslationY(ty);
            }
        }
    }
}
