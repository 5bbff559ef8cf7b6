package com.garbenor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content of a screen that draws under the status bar above the soft keyboard: its
 * height follows the part of the window the keyboard leaves visible.
 */
public class KeyBoardListener {

	private final Activity mActivity;
	private View mChildOfContent;
	private int mUsableHeightPrevious;

	private KeyBoardListener(Activity activity) {
		mActivity = activity;
	}

	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	public void init() {
		FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		if (mChildOfContent == null) {
			return;
		}
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeChildOfContent();
			}
		});
	}

	private void resizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom;
		if (usableHeight == mUsableHeightPrevious) {
			return;
		}
		int fullHeight = mChildOfContent.getRootView().getHeight();
		ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
		// the keyboard covers more than a quarter of the screen: it is shown
		params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		mChildOfContent.requestLayout();
		mUsableHeightPrevious = usableHeight;
	}
}
