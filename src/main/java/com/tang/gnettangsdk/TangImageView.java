/*
 * Static Android helpers that size and center a whiteboard overlay view over a snapshot bitmap
 * taken from a TangGLSurfaceView, and that process bitmaps. createOverlayView and
 * setCommentBackground both read the surface bitmap, keep its aspect ratio when sizing the
 * overlay, center it in its parent and set the bitmap as its background. setCommentBackground also
 * recycles the bitmap of the background it replaces. maskBitmap tiles a rotated text watermark
 * over an image, mergeBitmap stretches one bitmap over another, and scaleBitmap scales uniformly.
 */
package com.tang.gnettangsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

public class TangImageView {

    private static String TAG = "TangImageView";

    public static native int init();

    /**
     * 设置白板批注
     * @param tangGLSurfaceView
     */
    @Deprecated
    public static WhiteboardBaseView createOverlayView(TangGLSurfaceView tangGLSurfaceView)
    {
        // If the surface is not attached to a parent, nothing is created and null is returned.
        ViewGroup parent = (ViewGroup) tangGLSurfaceView.getParent();
        if (parent == null) {
            return null;
        }
        WhiteboardBaseView overlayView = new WhiteboardBaseView(tangGLSurfaceView.getContext());
        overlayView.setScaleType(ImageView.ScaleType.MATRIX);
        overlayView.setVisibility(View.VISIBLE);
        Bitmap bitmap = tangGLSurfaceView.getBitmap();
        int w = tangGLSurfaceView.getWidth();
        // Height keeps the bitmap's aspect ratio at the surface width, e.g. width 1080 with a
        // 1920x1080 bitmap gives 1080*1080/1920 = 607 in integer math; multiplying before dividing
        // keeps precision.
        int h = w * bitmap.getHeight() / bitmap.getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        // The centering rule only takes effect when the parent really is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlayView.setLayoutParams(layoutParams);
        overlayView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        parent.addView(overlayView,layoutParams);
        return overlayView;
    }

    /**
     * 摧毁显示类
     * @param overlayView
     */
    @Deprecated
    public static void destroyOverlayView(WhiteboardBaseView overlayView)
    {
        // The parent must be a RelativeLayout or null; a detached overlay is left alone.
        RelativeLayout layout = (RelativeLayout) overlayView.getParent();
        if (layout == null) {
            return;
        }
        layout.removeView(overlayView);
        overlayView.destroyDrawingCache();
    }

    /**
     * Drawable转Bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable)
    {
        // Precondition: the drawable must be a BitmapDrawable, otherwise the cast throws.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * 批量加遮罩
     *
     * @param bitmap     原图
     * @param mask       遮罩内容
     * @param textSize   水印字体大小
     * @param textAlpha    水印的透明度 0 - 255
     * @param textColor    水印的颜色
     * @param rotate     旋转角度
     * @param relativeGap 间距是否相对于文字的宽度的倍数
     * @param gapW        文字间距
     * @param gapH        文字间距
     * @return 加遮罩后的图片，出错时为 null
     */
    public static Bitmap maskBitmap(Bitmap bitmap, String mask, float textSize, int textColor,
                                    int textAlpha, float rotate, boolean relativeGap, float gapW, float gapH) {
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }

        GNetTangLogger.info(String.format(Locale.getDefault(), "maskBitmap mask=%s textSize=%f w=%d h=%d", mask, textSize, bitmap.getWidth(), bitmap.getHeight()));

        Bitmap copyBmp = null;
        Paint textPaint;
        try {
            int bW = bitmap.getWidth();
            int bH = bitmap.getHeight();

            // A mutable input is drawn on in place; an immutable one is replaced by a mutable
            // ARGB_8888 copy, and the input is then recycled, so callers must not reuse it.
            if (bitmap.isMutable()) {
                copyBmp = bitmap;
            } else {
                copyBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);

            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            // A negative alpha, as passed by the short overload, keeps whatever alpha textColor
            // already carries.
            if (textAlpha >= 0) {
                textPaint.setAlpha(textAlpha);
            }

            //斜边长度
            float diagonalLen = (float) Math.sqrt(Math.pow(bW, 2) + Math.pow(bH, 2));

            //x 坐标偏移 使图片中心绘制文字；
            float xOffset = (bW - diagonalLen) / 2;
            // The text is tiled over a square whose side is the image diagonal, centered on the
            // image, so it still covers every corner after rotation; e.g. 300x400 gives diagonal
            // 500 and offsets -100 and -50.
            float yOffset = (bH - diagonalLen) / 2;

            Canvas canvas = new Canvas(copyBmp);
            canvas.save();
            // Rotation is about the image center; the shifts halve width and height.
            canvas.rotate(rotate, bW >> 1, bH >> 1);

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            //文字宽度
            float textWidth = textPaint.measureText(mask);
            float textHeight = fontMetrics.bottom - fontMetrics.top;


            //横向多少个
            int countW = (int) (diagonalLen / (relativeGap ? textWidth * gapW : textWidth + gapW));
            //纵向多少个
            int countH = (int) (diagonalLen / (relativeGap ? textHeight * gapH : textHeight + gapH));

            // Font top is negative, so this base moves each row's baseline down by roughly the
            // ascent, keeping the first row's glyphs inside the tiled square instead of above it.
            int base = (int) (textHeight - fontMetrics.descent);
            // Both loops are inclusive, so one extra row and column cover the remainder; e.g.
            // diagonal 500, text width 100 and absolute gapW 20 give 500/120 = 4, drawing 5
            // columns at offsets 0, 120, 240, 360 and 480.
            for (int i = 0; i <= countH; i++) {
                for (int j = 0; j <= countW; j++) {
                    canvas.drawText(mask, j * (textWidth + (relativeGap ? textWidth * gapW : gapW)) + xOffset,
                            i * (textHeight + (relativeGap ? textHeight * gapH : gapH)) + yOffset + base, textPaint);
                }
            }
            // Restoring undoes the rotation on the canvas state; the pixels already drawn stay
            // rotated.
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the input is recycled unless it was being drawn in place, and null is
            // returned; nulling bitmap stops the finally block from recycling it a second time.
            if (copyBmp != bitmap) {
                bitmap.recycle();
            }
            bitmap = null;
            copyBmp = null;
        } finally {
            // On success, if a copy was made, the original is recycled so the caller only owns the
            // returned copy.
            if (copyBmp != bitmap && bitmap != null) {
                bitmap.recycle();
            }

        }
        return copyBmp;
    }

    /**
     * 批量加遮罩
     *
     * @param bitmap     原图
     * @param mask       遮罩内容
     * @param textSize   水印字体大小
     * @param textColor  水印的颜色
     * @param rotate     旋转角度
     * @param gapW       W方向的间距
     * @param gapH       H方向的间距
     */
    public static Bitmap maskBitmap(Bitmap bitmap, String mask, float textSize, int textColor, float rotate, float gapW, float gapH) {
        // Gaps here are absolute pixel distances and alpha -1 leaves the color's alpha unchanged.
        return maskBitmap(bitmap, mask, textSize, textColor, -1, rotate, false, gapW, gapH);
    }


    /**
     * 合并两张图片
     * @param backBmp 原图bitmap
     * @param foreBmp 前景bitmap
     */
    public static Bitmap mergeBitmap(Bitmap backBmp, Bitmap foreBmp) {
        // Either bitmap being null or recycled makes the method return null without drawing.
        if (backBmp != null && !backBmp.isRecycled() && foreBmp!= null && !foreBmp.isRecycled()) {
            GNetTangLogger.info(String.format(Locale.getDefault(), "mergeBitmap backBmp[w:%d h=%d] foreBmp[w:%d h=%d]", backBmp.getWidth(), backBmp.getHeight(), foreBmp.getWidth(), foreBmp.getHeight()));
            int bgWidth = backBmp.getWidth();
            int bgHeight = backBmp.getHeight();
            int fgWidth = foreBmp.getWidth();
            int fgHeight = foreBmp.getHeight();

            Canvas canvas;
            if (backBmp.isMutable()) {
                canvas = new Canvas(backBmp);
            } else {
                // An immutable background is swapped for a mutable copy with the same config; the
                // original is neither changed nor recycled, and the copy is what gets returned.
                backBmp = backBmp.copy(backBmp.getConfig(), true);
                canvas = new Canvas(backBmp);
            }

            if (bgWidth == fgWidth && bgHeight == fgHeight) {
                canvas.drawBitmap(foreBmp, 0, 0, null);
            } else {
                Matrix matrix = new Matrix();
                // Each axis is scaled independently, so the foreground is stretched rather than
                // letterboxed, e.g. background 1000x500 over foreground 500x500 gives scaleX 2 and
                // scaleY 1.
                float scaleX = (float)bgWidth/fgWidth;
                float scaleY = (float)bgHeight/fgHeight;
                matrix.postScale(scaleX, scaleY);
                Bitmap newFgBmp = Bitmap.createBitmap(foreBmp, 0, 0, foreBmp.getWidth(), foreBmp.getHeight(),  matrix, true);
                canvas.drawBitmap(newFgBmp, 0, 0, null);
                // The scaled temporary is only needed for the draw call, so it is recycled right
                // away.
                newFgBmp.recycle();
            }
            return backBmp;
        }
        return null;
    }

    /**
     * 图片缩放
     */
    public static Bitmap scaleBitmap(Bitmap bmp,Float scaler){
        // Uniform scale on both axes, e.g. 0.5 turns 200x100 into 100x50; a null scaler throws
        // when unboxed.
        Matrix matrix = new Matrix();
        matrix.postScale(scaler, scaler);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                matrix, true);
    }

    public static void setCommentBackground(WhiteboardBaseView whiteboardBaseView, TangGLSurfaceView tangGLSurfaceView) {
        // The old background is captured first so its bitmap can be recycled once the new one is
        // set.
        Drawable lastDrawable = whiteboardBaseView.getBackground();

        Bitmap bitmap = tangGLSurfaceView.getBitmap();
        GNetTangLogger.info(String.format(Locale.CHINESE, "setCommentBackground bitmap:%s recycled:%s", bitmap, !(bitmap != null && !bitmap.isRecycled()) ? "true" : "false"));
        if (bitmap == null) {
            return;
        }

        float bitmapW = bitmap.getWidth();
        float bitmapH = bitmap.getHeight();


        // The parent's current size is the box the bitmap is fitted into; before layout this can
        // be 0.
        View viewParent = ((View)(whiteboardBaseView.getParent()));
        if (viewParent == null) {
            return;
        }
        float viewW = viewParent.getWidth();
        float viewH = viewParent.getHeight();

        // Bitmaps at least as wide as the view are fitted to its width, then to its height if
        // still too tall, e.g. 2000x1500 in 1000x600 becomes 1000x750 and then 800x600. Narrower
        // bitmaps keep their size unless taller than the view, e.g. 500x900 becomes 333x600;
        // nothing is scaled up.
        if (bitmapW >= viewW) {
            float hScale = viewW;
            float sclaeH = bitmapH / bitmapW;
            float resultH = sclaeH * hScale;
            if (resultH > viewH) {
                float wScale = viewH;
                float sclaeW = bitmapW / bitmapH;
                hScale = wScale * sclaeW;
                resultH = viewH;
            }

            bitmapW = hScale;
            bitmapH = resultH;

        } else {

            if (bitmapH > viewH) {
                float wScale = viewH;
                float sclaeW = bitmapW / bitmapH;

                bitmapW = wScale * sclaeW;
                bitmapH = viewH;

            }

        }

        ViewGroup.LayoutParams layoutParams = whiteboardBaseView.getLayoutParams();
        // Float sizes are truncated to whole pixels.
        layoutParams.width = (int) bitmapW;
        layoutParams.height = (int) bitmapH;
        // Centering matches the parent's layout type; other LayoutParams types are only resized.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER;
        }
        whiteboardBaseView.setLayoutParams(layoutParams);
        whiteboardBaseView.setBackgroundDrawable(new BitmapDrawable(bitmap));

        // Only a previous BitmapDrawable background has a bitmap to release.
        if (lastDrawable == null) return;
        if (lastDrawable instanceof BitmapDrawable) {
            BitmapDrawable drawable = ((BitmapDrawable) lastDrawable);
            if (drawable.getBitmap() != null) {
                GNetTangLogger.info(String.format(Locale.CHINESE, "setCommentBackground bitmap=%s, lastBitmap=%s", bitmap, drawable.getBitmap()));
                // If the surface handed back the same bitmap instance, it is now the live
                // background, so it is logged and kept instead of recycled.
                if (drawable.getBitmap() == bitmap) {
                    GNetTangLogger.error("setCommentBackground bitmap == lastBitmap!!! ");
                } else {
                    Bitmap lastBitmap = drawable.getBitmap();
                    if (!lastBitmap.isRecycled()) {
                        lastBitmap.recycle();
                    }
                }
            }
        }
    }
}
