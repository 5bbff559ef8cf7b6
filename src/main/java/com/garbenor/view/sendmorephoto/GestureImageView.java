/*
 * Touch events go first to a ScaleGestureDetector and reach the GestureDetector only while no
 * pinch is in progress, so a pinch never also scrolls or taps. Zoom and pan are applied to the
 * view's own scaleX, scaleY and translation properties rather than to an image matrix. Every
 * change of either goes through moveBy, which clamps the translation so that, with the default
 * centre pivot, the scaled view always covers the bound area.
 */
package com.garbenor.view.sendmorephoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that zooms with two fingers (1x to 4x), moves with one finger while zoomed and goes back to
 * 1x on a double tap. A single tap is a click.
 */
public class GestureImageView extends ImageView {

	/**
	 * Upper zoom limit; the lower limit of 1 is fixed in onScale.
	 */
	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is the current one times the pinch step's factor, clamped to [1,
				// MAX_SCALE]: at 3.5 a factor of 1.2 gives 4.2, which is kept at 4. Only scaleX is
				// read because both axes are always set together.
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				// A zero move re-clamps the translation to the bound of the new scale: zooming out
				// from 3 to 2 on a 400 px width shrinks the limit from 400 to 200, so a
				// translation of 300 is pulled back to 200.
				moveBy(0, 0);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the last position minus the current one, so they are
				// negated to move the view with the finger; at 1x the bound is 0 and the view
				// stays put.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only a confirmed single tap, not the first tap of a double tap, becomes a click,
				// so a click listener does not fire on a double tap.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Scale and translation are both reset here, so no clamp is needed.
				setScaleX(1f);
				setScaleY(1f);
				setTranslationX(0);
				setTranslationY(0);
				return true;
			}
		});
	}

	/**
	 * The width the zoomed image may be moved within; the view's own by default.
	 */
	protected int getBoundWidth() {
		return getWidth();
	}

	protected int getBoundHeight() {
		return getHeight();
	}

	private void moveBy(float dx, float dy) {
		float maxX = getBoundWidth() * (getScaleX() - 1) / 2;
		float maxY = getBoundHeight() * (getScaleY() - 1) / 2;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event so it can notice a second finger at any point of a
		// gesture.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consuming the event keeps this view receiving the rest of the gesture after the
		// down event.
		return true;
	}
}
