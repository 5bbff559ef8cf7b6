/*
 * Receives pages through setImageBitmap or setImageDrawable, which both record the page's
 * intrinsic size and refit the view. applySize then sets the view's own layout params to the
 * largest box with the page's proportions that fits in the area from updateSize, centred when the
 * parent is a RelativeLayout. onDrawed fires once per new page, on that page's first draw;
 * onDrawableSizeChanged fires only when the intrinsic size differs from the previous page.
 */
package com.cydelix.tangmeeting.meeting.doc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The image the engine draws the shared document's page into. It keeps the page's proportions
 * within the space updateSize gives, and tells its listener when a page of another size arrives
 * and when a page was drawn. As the small preview (showing type 1) it fills its box instead.
 */
public class DocumentImageView extends ImageView {

    public interface OnDrawListener {
        void onDrawableSizeChanged();

        void onDrawed();
    }

    /**
     * Only this showing type crops to fill the area; any other value fits the page inside it.
     */
    private static final int SHOWING_TYPE_MIN = 1;

    private OnDrawListener onDrawListener;
    private int drawableWidth;
    private int drawableHeight;
    private int areaWidth;
    private int areaHeight;
    private int showingType;
    private int orientation = 1;
    /**
     * Reset for each new page, so the next onDraw reports that page once.
     */
    private boolean drawnReported = false;

    public DocumentImageView(Context context) {
        this(context, null);
    }

    public DocumentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnDrawListener(OnDrawListener listener) {
        this.onDrawListener = listener;
    }

    public void setShowingType(int showingType) {
        this.showingType = showingType;
        // CENTER_CROP fills a box the size of the whole area; the other types keep FIT_CENTER,
        // because their box already has the page's proportions.
        setScaleType(showingType == SHOWING_TYPE_MIN ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
        applySize();
    }

    /**
     * 1 and 2 portrait, 3 and 4 landscape; the space for the page changes with it, so the page is
     * fitted again at the next layout.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }

    /**
     * The space the page may take.
     */
    public void updateSize(int width, int height) {
        areaWidth = width;
        areaHeight = height;
        applySize();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        onNewDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onNewDrawable();
    }

    private void onNewDrawable() {
        Drawable drawable = getDrawable();
        // Reset before the null check, so clearing the image also re-arms the draw report.
        drawnReported = false;
        if (drawable == null) {
            return;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A page the same size as the previous one changes nothing in the layout, and the listener
        // is not told.
        if (w != drawableWidth || h != drawableHeight) {
            drawableWidth = w;
            drawableHeight = h;
            applySize();
            if (onDrawListener != null) {
                onDrawListener.onDrawableSizeChanged();
            }
        }
    }

    private void applySize() {
        // Nothing is sized until updateSize has given a positive area.
        if (areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        int width = areaWidth;
        int height = areaHeight;
        if (showingType != SHOWING_TYPE_MIN && drawableWidth > 0 && drawableHeight > 0) {
            // Scales by the tighter of the two ratios. For example, an 800×600 page in a 1000×1000
            // area gives a fit of 1.25 and a 1000×750 box.
            float fit = Math.min((float) areaWidth / drawableWidth, (float) areaHeight / drawableHeight);
            // Truncated to whole pixels, so the box can come out a pixel short of the area.
            width = (int) (drawableWidth * fit);
            height = (int) (drawableHeight * fit);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Does nothing before the view has layout params, and skips setLayoutParams when the size
        // is unchanged, which avoids a needless relayout.
        if (params == null || (params.width == width && params.height == height)) {
            return;
        }
        params.width = width;
        params.height = height;
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reported once, after the page is on the canvas; later redraws of the same page are not
        // reported.
        if (!drawnReported && getDrawable() != null && onDrawListener != null) {
            drawnReported = true;
            onDrawListener.onDrawed();
        }
    }
}
