/*
 * A GridView whose public isOnMeasure flag is true from the start of each measure pass until the
 * next layout pass, so other code can tell whether it runs during measurement.
 */
package com.garbenor.gocom.activity.lightapp_center;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SpecialGridView extends GridView {
	public boolean isOnMeasure;

	public SpecialGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpecialGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialGridView(Context context) {
		super(context);
	}

	/**
	 * Set the flag of onMeasure()
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set before super so it is already true while the superclass measures.
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Clear the flag of onMeasure()
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}

}
