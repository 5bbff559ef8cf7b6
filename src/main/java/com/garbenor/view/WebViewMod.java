/*
 * Asks the parent not to intercept the touch when a finger goes down on this WebView, then lets
 * the WebView handle the event as usual.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView for a panel inside a scrolling page: while a finger is on it, the page does not take the
 * touch, so the panel's own content scrolls.
 */
public class WebViewMod extends WebView {

	public WebViewMod(Context context) {
		super(context);
	}

	public WebViewMod(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The request is made only on ACTION_DOWN. ViewGroup clears the disallow flag at the start
		// of each new gesture, so it must be set again for every touch. The request is passed up
		// to all ancestors.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
