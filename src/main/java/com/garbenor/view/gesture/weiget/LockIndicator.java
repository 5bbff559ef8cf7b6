/*
 * setPath stores which grid numbers to show as filled. onDraw draws nine circles in a 3 by 3 grid
 * and fills those whose digit appears in the path; only membership in the path matters, not its
 * order.
 */
package com.garbenor.view.gesture.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 picture of the gesture grid; the points of the set path are filled.
 */
public class LockIndicator extends View {

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_SELECTED = 0xFF3D7BC4;

	private String mPath = "";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockIndicator(Context context) {
		super(context);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param path the numbers (1 to 9) of the drawn points
	 * @param hidePath true to keep the points plain, so a verification does not show the path
	 */
	public void setPath(String path, boolean hidePath) {
		// A null path or a hidden one is stored as empty text, which draws all points plain.
		mPath = hidePath || path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Cells fit the shorter side: a 300 by 240 view gives cells of 80 and a radius of 20.
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		float radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			// Index i stands for digit i + 1, at column i % 3 and row i / 3; so i = 5 is digit 6
			// at column 2, row 1, centered at (200, 120) in that example.
			boolean selected = mPath.indexOf((char) ('1' + i)) >= 0;
			mPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, radius, mPaint);
		}
	}
}
