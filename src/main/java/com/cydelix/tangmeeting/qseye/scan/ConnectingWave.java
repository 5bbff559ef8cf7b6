/*
 * Draws a still disc: a thin ring in the primary colour at about 30% opacity, centred in the view,
 * with a faint filled circle just inside it. The paints are rebuilt on each onDraw, so the view
 * keeps no drawing state beyond its context.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

public class ConnectingWave extends View {

	private Context mContext;

	public ConnectingWave(Context context) {
		super(context);
		init(context);
	}

	public ConnectingWave(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConnectingWave(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//圆
		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		//填充
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);

		// Its alpha of 1 is replaced by setAlpha(76) below, which keeps only the RGB part.
		int bgColor = Color.argb(1, 255, 246, 229);
		int borderColor = ContextCompat
				.getColor(mContext, R.color.gnet_appColorPrimary);
		float width = getWidth();
		float height = getHeight();
		float radius = Math.min(width, height) / 2;
		float cx = width / 2;
		float cy = height / 2;
		//画边框
		circlePaint.setColor(borderColor);
		// Inset by 3 raw pixels so the stroked edge is not clipped at the bounds; e.g. a 100x80
		// view gives radius 37 at (50, 40).
		radius = radius - 3;
		circlePaint.setAlpha(76);
		circlePaint.setStrokeWidth(CommonUtil.getPixelFromDp(mContext, 0.5f));
		canvas.drawCircle(cx, cy, radius, circlePaint);
		//画填充
		fillPaint.setColor(bgColor);
		fillPaint.setAlpha(76);
		// The fill radius is reduced by the stroke width so the fill sits inside the ring.
		canvas.drawCircle(cx, cy, radius - CommonUtil.getPixelFromDp(mContext, 0.5f),
				fillPaint);

	}

}
