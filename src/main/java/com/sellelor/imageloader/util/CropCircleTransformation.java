/*
 * A Glide bitmap transformation that cuts the largest centred square out of the source and paints
 * it as an anti-aliased circle. The output is a square ARGB_8888 bitmap, taken from Glide's bitmap
 * pool when one of that size is free and otherwise newly created.
 */
package com.sellelor.imageloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * glide  截取图片到圆形
 */

public class CropCircleTransformation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;

    public CropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransformation(BitmapPool pool) {
        this.mBitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight){
        Bitmap source=resource.get();
        int size=Math.min(source.getWidth(),source.getHeight());

        // These offsets centre the square. For a 300x200 source, size is 200, width is 50 and
        // height is 0, so the shader is shifted 50 px left.
        int width = (source.getWidth()-size)/2;
        int height = (source.getHeight()-size)/2;
        Bitmap bitmap = mBitmapPool.get(size, size,Bitmap.Config.ARGB_8888);
        if (bitmap == null){
            bitmap = Bitmap.createBitmap(size, size,Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A square source needs no shift, so no matrix is set.
        if (width !=0 || height != 0){
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle's radius is half the side and it is centred, so only the corners outside the
        // circle are left unpainted.
        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }
    @Override
    public String getId() {
        // A fixed id, so every instance produces the same cache key.
        return "CropCircleTransformation()";
    }
}
