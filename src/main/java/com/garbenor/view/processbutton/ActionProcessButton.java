/*
 * setProgress stores the value and redraws. onDraw paints the strip beneath the button's own
 * drawing only when progress is strictly between 0 and 100, so 0, 100 and out-of-range values all
 * show the plain button.
 */
package com.garbenor.view.processbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that shows the progress of its action: at 0 a plain button, between 1 and 99 a light strip
 * grows over it from the left.
 */
public class ActionProcessButton extends Button {

	private int mProgress;
	private Paint mPaint = new Paint();

	public ActionProcessButton(Context context) {
		super(context);
	}

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mProgress > 0 && mProgress < 100) {
			mPaint.setColor(0x55FFFFFF);
			// The strip width is the same share of the button width: a button 300 px wide at 40
			// gives a strip 120 px wide.
			canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
		}
		// Called after the strip is drawn so the text appears on top of it.
		super.onDraw(canvas);
	}
}
