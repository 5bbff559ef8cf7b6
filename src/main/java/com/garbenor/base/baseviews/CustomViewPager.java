/*
 * Gates both touch paths of ViewPager on mNoScroll. When it is set, the pager neither intercepts
 * touches from its pages nor handles them itself, so the pages still get their touches and
 * setCurrentItem keeps working.
 */
package com.garbenor.base.baseviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (setNoScroll(true)); its pages still change by
 * code.
 */
public class CustomViewPager extends ViewPager {

	private boolean mNoScroll;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		mNoScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the whole gesture to the child pages.
		return !mNoScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mNoScroll && super.onTouchEvent(ev);
	}
}
