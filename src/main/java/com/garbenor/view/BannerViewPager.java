/*
 * A ViewPager whose swiping can be switched off. While mScanScroll is false, both touch hooks
 * return false before reaching ViewPager, so it never starts or follows a drag.
 */
package com.garbenor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager whose swiping can be turned off, e.g. when there is a single banner.
 */
public class BannerViewPager extends ViewPager {

	private boolean mScanScroll = true;

	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		mScanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so a disabled pager never passes the event to ViewPager.
		// Returning false leaves the gesture to the child views.
		return mScanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScanScroll && super.onTouchEvent(ev);
	}
}
