/*
 * Keeps the time of the last accepted click for each listener instance, so one listener shared by
 * several views throttles them all together.
 */
package com.garbenor.base.utils;

import android.view.View;

/**
 * A click listener that lets through one click a second; the quicker repeats are dropped.
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY = 1000;

	private long mLastClickTime;

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		// Strictly greater than: a click exactly 1000 ms after the last one is still dropped.
		if (now - mLastClickTime > MIN_CLICK_DELAY) {
			mLastClickTime = now;
			onNoDulicateClick(v);
		}
	}

	public abstract void onNoDulicateClick(View view);
}
