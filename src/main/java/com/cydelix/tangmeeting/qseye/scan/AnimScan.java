/*
 * Draws one frame of a radar-style sweep centred at mid-width and 45% of the height: a radius line
 * out to the right, then a quarter-circle wedge filled with a gradient that fades toward the
 * centre. Both shapes use borderPaint, whose alpha and shader onDraw changes.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

public class AnimScan extends View {

    private Paint gradientPaint;
    private Paint borderPaint;
    private Context mContext;

    public AnimScan(Context context) {
        super(context);
        mContext = context;
        init();
    }


    public AnimScan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary));
        borderPaint.setStrokeWidth(CommonUtil.getPixelFromDp(mContext, 1));
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The radius fits the shorter side, e.g. a 200x300 view gives r = 100, cx = 100, cy = 135.
        float r = Math.min(w, h) / 2;
        float cx = w / 2;
        float cy = h * 0.45f;
        canvas.drawLine(cx, cy, cx + r, cy, borderPaint);

        borderPaint.setAlpha(123);

        float r2 = r - CommonUtil.getPixelFromDp(mContext, 4);
        RectF rectF = new RectF(cx - r2, cy - r2, cx + r2, cy + r2);
        // The gradient runs from a point below and right of the centre (right edge minus 20% of
        // r2, 40% of r2 down) to the centre, so the outer edge is the primary colour and the tip
        // turns translucent.
        Shader shader = new LinearGradient(rectF.right - r2 * 0.2f, cy + r2 * 0.4f, cx, cy,
                ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary),
                ContextCompat.getColor(mContext, R.color.gnet_color_translucent),
                Shader.TileMode.CLAMP);
        // Set the paint to use this shader (linear gradient)
        borderPaint.setShader(shader);

        // Angles go clockwise from three o'clock, so start 270 is twelve o'clock and the 90-degree
        // sweep ends at three o'clock; useCenter true closes it into a pie slice.
        canvas.drawArc(rectF, 270, 90, true, borderPaint);
    }
}
