/*
 * Coordinates the edit text's soft keyboard with a list of pull-up panels so that only one of them
 * is open at a time. Each panel is wrapped in a PullUpViewWrapper that carries its visible flag,
 * and panels are found again by view identity. showPullUpview closes the keyboard and every other
 * open panel before opening the chosen one. showInputMethod closes open panels and then raises the
 * keyboard after a 200 ms delay. mEditText must be assigned outside this class; until then the
 * keyboard calls are skipped.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chat edit bars: the edit text, the soft keyboard and the panels that pull up under
 * the bar (expressions, plugins). At most one of them is open at a time.
 */
public class BaseEditView extends LinearLayout {

	/**
	 * Never assigned in this class. While it is null, showSoftInput and hideInputMethod do nothing
	 * beyond updating mInputMethodVisible.
	 */
	protected EditText mEditText;

	public EditText getEditTextView() {
		return mEditText;
	}

	protected InputMethodManager mInputMethodManager;

	/**
	 * Records what this class last asked for, not what the system shows. A keyboard closed by the
	 * back key still reads as visible here.
	 */
	protected boolean mInputMethodVisible;

	/**
	 * Duplicates are allowed. findWrapper and removePullUpView act on the first wrapper whose view
	 * matches.
	 */
	protected List<PullUpViewWrapper> mListPullUpViewWrapper = new ArrayList<PullUpViewWrapper>();

	public boolean isShowMoreSet;

	/** whether the "+" panel is hidden, as it is at first */
	public boolean isHide = true;

	/**
	 * A single shared instance, so hideInputMethod can cancel a pending delayed show with
	 * removeCallbacks.
	 */
	private Runnable mRunnableDelayShowInputMethod = new Runnable() {
		@Override
		public void run() {
			showSoftInput();
		}
	};

	public BaseEditView(Context context) {
		super(context);
		init(context);
	}

	public BaseEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void addPullUpView(View view) {
		mListPullUpViewWrapper.add(new PullUpViewWrapper(view));
	}

	public void removePullUpView(View view) {
		PullUpViewWrapper wrapper = findWrapper(view);
		if (wrapper != null) {
			mListPullUpViewWrapper.remove(wrapper);
		}
	}

	protected PullUpViewWrapper findWrapper(View view) {
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			// Compares references, so only the exact View object passed to addPullUpView is found.
			if (wrapper.mView == view) {
				return wrapper;
			}
		}
		return null;
	}

	public boolean isPullUpViewVisible(View view) {
		PullUpViewWrapper wrapper = findWrapper(view);
		return wrapper != null && wrapper.mVisible;
	}

	/**
	 * Opens the panel; the keyboard or another open panel is closed first.
	 */
	public void showPullUpview(View view) {
		// Tells the wrapper whether something else was just closed. It is passed to show and not
		// interpreted here.
		boolean hidedAnother = false;
		if (mInputMethodVisible) {
			hideInputMethod();
			hidedAnother = true;
		}
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			if (wrapper.mVisible && wrapper.mView != view) {
				wrapper.hide(true);
				hidedAnother = true;
			}
		}
		PullUpViewWrapper wrapper = findWrapper(view);
		if (wrapper != null) {
			// An unregistered view is ignored, but the keyboard and the other panels have already
			// been closed by this point.
			wrapper.show(hidedAnother);
		}
	}

	public void hidePullUpView(View view, boolean anim) {
		PullUpViewWrapper wrapper = findWrapper(view);
		if (wrapper != null) {
			wrapper.hide(anim);
		}
	}

	public void hideAllPullUpView(boolean anim) {
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			wrapper.hide(anim);
		}
	}

	/**
	 * Shows the keyboard for the edit text; an open panel is closed first.
	 */
	public void showInputMethod() {
		// Set before the panels are closed, so a showPullUpview call during the delay will hide
		// the keyboard and cancel the pending show.
		mInputMethodVisible = true;
		boolean hided = false;
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			if (wrapper.mVisible) {
				wrapper.hide(true);
				hided = true;
			}
		}
		if (hided) {
			// When a panel had to be closed, the keyboard is raised 200 ms later instead of in the
			// same step.
			postDelayed(mRunnableDelayShowInputMethod, 200);
		} else {
			showSoftInput();
		}
	}

	public void hideInputMethod() {
		mInputMethodVisible = false;
		// Drops a delayed show still waiting from showInputMethod; otherwise the keyboard could
		// reappear after being hidden.
		removeCallbacks(mRunnableDelayShowInputMethod);
		if (mEditText != null) {
			mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	private void showSoftInput() {
		if (mEditText != null) {
			// In touch mode, requestFocus fails on a view that is not focusable in touch mode, so
			// this line must come first.
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
			mInputMethodManager.showSoftInput(mEditText, 0);
		}
	}
}
