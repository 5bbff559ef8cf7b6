/*
 * Counts a second click arriving less than 300 ms after the previous one as a double click and
 * calls onDoubleClick. Single clicks produce no callback of their own.
 */
package com.garbenor.view;

import android.view.View;

/**
 * Click listener that reports two clicks within 300 ms as one double click.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

	private static final long DOUBLE_TIME = 300;

	private long mLastClickTime;

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - mLastClickTime < DOUBLE_TIME) {
			// Clearing the time means the next click starts a new pair. Clicks at 0, 200 and 350
			// ms give one double click, not two.
			mLastClickTime = 0;
			onDoubleClick(v);
		} else {
			mLastClickTime = now;
		}
	}

	public abstract void onDoubleClick(View v);
}
