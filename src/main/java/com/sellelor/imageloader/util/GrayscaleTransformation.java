/*
 * A Glide bitmap Transformation that redraws the source at its own size through a zero-saturation
 * colour matrix; the requested outWidth and outHeight are ignored. The target bitmap comes from
 * Glide's BitmapPool when one fits and is created otherwise. The result is wrapped with
 * BitmapResource so it goes back to that pool when released.
 */
package com.sellelor.imageloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * glide  图片转为灰度
 */
public class GrayscaleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;

    public GrayscaleTransformation(Context context) {
        mBitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // getConfig can return null for some bitmaps, so ARGB_8888 is the fallback that gives the
        // pool lookup and createBitmap a valid config.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = mBitmapPool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into its weighted grey and keeps alpha.
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // Glide puts this id in its cache keys, so it must stay constant and must differ from the
        // ids of other transformations.
        return "GrayscaleTransformation()";
    }
}
