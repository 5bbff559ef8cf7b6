/*
 * assistActivity registers a global layout listener on the first child of the window's content
 * frame. On each layout pass, relayout compares the visible window height with the last one seen
 * and resizes that child to match. The patch object is reachable only through the listener it
 * registers.
 */
package com.garbenor.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard where the window does not resize by itself
 * (full screen, web pages): the content's height follows the visible part of the window.
 */
public class RelayoutPatch {

	private final View mChild;
	private final ViewGroup.LayoutParams mLayoutParams;
	private int mUsableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new RelayoutPatch(activity);
	}

	private RelayoutPatch(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChild = content.getChildAt(0);
		mLayoutParams = mChild.getLayoutParams();
		mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				relayout();
			}
		});
	}

	private void relayout() {
		Rect r = new Rect();
		mChild.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;
		// mUsableHeightPrevious starts at 0, so the first pass always applies. An unchanged height
		// skips the work, which also stops the requestLayout below from retriggering this listener
		// in a loop.
		if (usableHeight != mUsableHeightPrevious) {
			int fullHeight = mChild.getRootView().getHeight();
			int keyboardHeight = fullHeight - usableHeight;
			// A gap larger than a quarter of the root height counts as a keyboard. With root 1920
			// and visible 1100, the gap is 820 > 480, so the child gets 1100; a 70 px gap restores
			// MATCH_PARENT.
			if (keyboardHeight > fullHeight / 4) {
				mLayoutParams.height = fullHeight - keyboardHeight;
			} else {
				mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			mChild.requestLayout();
			mUsableHeightPrevious = usableHeight;
		}
	}
}
