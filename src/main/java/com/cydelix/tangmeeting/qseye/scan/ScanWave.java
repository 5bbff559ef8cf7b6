/*
 * Draws a static target of four concentric circles: each has a stroked ring in the app's primary
 * color and a light fill inside it, from the outermost to the innermost. Each index of the four
 * arrays set in init describes one circle, and onDraw reads them in order, so inner circles paint
 * over outer ones.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

public class ScanWave extends View {

    private int[] alphas;
    private float[] widthPercents;
    private int[] borderWidths;
    private int[] fillColors;

    private Context mContext;

    private Paint borderPaint;
    private Paint fillPaint;

    public ScanWave(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public ScanWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // The alpha of 1 given here is overwritten by setAlpha in onDraw, so the visible opacity
        // comes from alphas.
        fillColors = new int[] {Color.argb(1, 255, 246, 229), Color.argb(1, 255, 250, 239), Color.argb(1, 255, 250, 239), Color.argb(1, 255, 239, 202)};
        alphas = new int[] {76, 153, 255, 255};
        // Circle radii as fractions of the usable radius.
        widthPercents = new float[] {1.0f, 0.73f, 0.43f, 0.15f};
        borderWidths = new int[] {CommonUtil.getPixelFromDp(context, 2), CommonUtil.getPixelFromDp(context, 0.5f), CommonUtil.getPixelFromDp(context, 0.5f), CommonUtil.getPixelFromDp(context, 0.5f)};

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxWidth = getWidth();
        float maxHeight = getHeight();
        float radius = Math.min(maxWidth, maxHeight) / 2;
        float x = maxWidth / 2;
        // The center sits at 45% of the height, so a tall view leaves more room below the circles
        // than above.
        float y = maxHeight * 0.45f;
        borderPaint.setColor(ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary));
        // For example, in a 200×300 view the radius becomes 100−3 = 97 px, giving circles of about
        // 97, 70.8, 41.7 and 14.6 px.
        radius -= 3; // 2dp的边框在边界会有切边
        for (int i = 0; i < 4; i++) {
            borderPaint.setAlpha(alphas[i]);
            borderPaint.setStrokeWidth(borderWidths[i]);
            float circleRadius = widthPercents[i] * radius;
            canvas.drawCircle(x, y, circleRadius, borderPaint);
            fillPaint.setColor(fillColors[i]);
            fillPaint.setAlpha(alphas[i]);
            // The fill radius is reduced by the border width, so the fill stays inside the ring.
            canvas.drawCircle(x, y, circleRadius - borderWidths[i], fillPaint);
        }
    }
}
