/*
 * Draws a pill-shaped track and a round knob, positioned from mChecked alone. A completed tap
 * flips the state, redraws, and calls open or close on the listener. setChecked redraws without
 * calling the listener, so code can restore a state without echoing it back.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white knob. A tap
 * toggles it and tells the listener; setChecked changes the state silently.
 */
public class SlideSwitch extends View {

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean mChecked;
	private SlideListener mSlideListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setSlideListener(SlideListener listener) {
		mSlideListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Only the lift toggles the switch, so a press followed by a move still flips it once the
		// finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mChecked = !mChecked;
			invalidate();
			if (mSlideListener != null) {
				if (mChecked) {
					mSlideListener.open(this);
				} else {
					mSlideListener.close(this);
				}
			}
		}
		// Claiming every event is what lets this view receive the ACTION_UP at all; a disabled
		// switch returns false and never toggles.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// The knob touches the left end when off and the right end when on. For a 100 x 50 view, r
		// is 25, the knob centre is at 25 or 75, and its radius is 23.
		float cx = mChecked ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, mPaint);
	}

	public interface SlideListener {

		public void open(SlideSwitch slideSwitch);

		public void close(SlideSwitch slideSwitch);
	}
}
