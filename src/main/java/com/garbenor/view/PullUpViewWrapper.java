/*
 * Wraps one view and keeps mVisible matched to whether it is shown. show(true) only schedules a
 * show through a posted runnable, while show(false) shows at once. hide cancels any pending show
 * before hiding, so a late runnable cannot undo it.
 */
package com.garbenor.view;

import android.view.View;

/**
 * A panel that slides up under an edit bar (expressions, plugins): shown or hidden with its
 * visibility. An animated show waits 200 ms, so a soft keyboard being hidden at the same time has
 * gone first.
 */
public class PullUpViewWrapper {

	public final View mView;

	/**
	 * Stays false during the 200 ms wait after show(true), and turns true only when the delayed
	 * runnable runs.
	 */
	public boolean mVisible;

	private Runnable mRunnableDelayShow = new Runnable() {
		@Override
		public void run() {
			show(false);
		}
	};

	public PullUpViewWrapper(View view) {
		mView = view;
		mVisible = view.getVisibility() == View.VISIBLE;
	}

	public void show(boolean anim) {
		if (anim) {
			mView.removeCallbacks(mRunnableDelayShow);
			mView.postDelayed(mRunnableDelayShow, 200);
		} else {
			mVisible = true;
			mView.setVisibility(View.VISIBLE);
		}
	}

	public void hide(boolean anim) {
		mView.removeCallbacks(mRunnableDelayShow);
		mVisible = false;
		mView.setVisibility(View.GONE);
	}
}
