/*
 * Draws a ring sized to the view and sweeps an arc over it in proportion to mProgress out of 100.
 * setProgress clamps the value and asks for a redraw.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of a download in percent: a grey ring with a blue arc from the top, clockwise.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	/**
	 * Clamped to 0..100, so 150 becomes 100 and -5 becomes 0. Being synchronized and using
	 * postInvalidate lets a worker thread call it off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(2f, getWidth() / 12f);
		// The rectangle is inset by half the stroke so the ring's outer edge stays inside the
		// view. For example, a 120 px wide view gets a 10 px stroke and a 5 px inset.
		float half = stroke / 2f;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawOval(mRect, mPaint);
		mPaint.setColor(0xFF3D7BC4);
		// The arc starts at -90 degrees, which is the top; progress 25 sweeps 90 degrees to the
		// right-hand side.
		canvas.drawArc(mRect, -90, 360f * getProgress() / MAX, false, mPaint);
	}
}
