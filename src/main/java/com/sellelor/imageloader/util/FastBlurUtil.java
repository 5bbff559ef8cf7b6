/*
 * A Glide transformation that shrinks the bitmap to one eighth on each side and blurs it with
 * RenderScript's intrinsic blur. It returns the small blurred bitmap, so the view's scaling
 * enlarges it. The constructors clamp the radius to 25 and store the radius and colour, and the
 * Builder creates instances through the same three-argument constructor.
 */
package com.sellelor.imageloader.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * glide 高斯模糊图片
 */

public class FastBlurUtil extends BitmapTransformation {
    private Context mContext;
    private static final String ID = "org.ligboy.glide.BlurTransformation";

    /**
     * Max radius allowed
     */
    public static final float MAX_RADIUS = 25f;
    /**
     * Default radius
     */
    public static final float DEFAULT_RADIUS = 25f;
    private static final float DEFAULT_SAMPLING = 1f;
    private float mRadius;
    private float mSampling = DEFAULT_SAMPLING;
    private int mColor;

    public FastBlurUtil(Context context) {
        this(context, DEFAULT_RADIUS);
    }

    public FastBlurUtil(Context context, float radius) {
        this(context, radius,0);
    }

    public FastBlurUtil(Context context, float radius, int color) {
        super(context);
        this.mContext = context;
        // A radius above the limit is clamped, and the excess ratio is kept in mSampling; for
        // example, 50 gives mSampling 2 and radius 25.
        if(radius > MAX_RADIUS) {
            mSampling = radius / MAX_RADIUS;
            radius = MAX_RADIUS;
        }
        this.mRadius = radius;
        this.mColor = color;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,int outWidth, int outHeight) {
        // downscale to 1/8 before blurring
        float sampling = 8f;
        // For example, 800x600 becomes 100x75. A side shorter than 4 px rounds to 0, and
        // createScaledBitmap rejects a zero size with an IllegalArgumentException.
        toTransform = Bitmap.createScaledBitmap(toTransform, Math.round(toTransform.getWidth() * (1 / sampling)),
                Math.round(toTransform.getHeight() * (1 / sampling)), false);

        // A copy of the shrunk bitmap gives the blur a separate output buffer from its input.
        final Bitmap blurBitmap = Bitmap.createBitmap(toTransform);

        RenderScript mRenderScript = RenderScript.create(mContext);
        // The element describes pixels of four 8-bit channels.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        Allocation allIn = Allocation.createFromBitmap(mRenderScript, toTransform);
        Allocation allOut = Allocation.createFromBitmap(mRenderScript, blurBitmap);
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25. The constructor caps the
        // upper end, but a zero or negative radius would make this call throw.
        blurScript.setRadius(mRadius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        // The result is copied back, then every RenderScript object made in this call is
        // destroyed; a new RenderScript context is created on each transform.
        allOut.copyTo(blurBitmap);
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        mRenderScript.destroy();
        return blurBitmap;
    }

    @Override
    public String getId() {
        // The radius and colour are part of the id, so each setting gets its own cache entry.
        return ID + "-" + mRadius + "-" + mColor;
    }

    /**
     * Defaults to a radius of 25 and colour 0. build goes through the three-argument constructor,
     * so the same clamping applies.
     */
    public static class Builder {
        private float mRadius = DEFAULT_RADIUS;
        private int mColor = 0;
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        public float getRadius() {
            return mRadius;
        }

        public Builder setRadius(float radius) {
            this.mRadius = radius;
            return this;
        }

        public int getColor() {
            return mColor;
        }

        public Builder setColor(int color) {
            this.mColor = color;
            return this;
        }

        public FastBlurUtil build() {
            return new FastBlurUtil(mContext, mRadius, mColor);
        }
    }
}
