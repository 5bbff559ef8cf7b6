/*
 * setPullDownElastic inserts the header as child 0 with height 0, so the scrolling content is
 * child 1. onInterceptTouchEvent takes over a downward drag only when the content cannot scroll
 * up. onTouchEvent then sizes the header to half the drag distance and sets its state. On release
 * past the threshold, the header stays open in the refreshing state and the listener is called;
 * otherwise it collapses. finishRefresh closes the header and allows pulls again.
 */
package com.garbenor.view.scrollviewrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds a scrolling child; pulled down while the child is at its top, it shows the elastic header,
 * and released beyond the header's height it refreshes until finishRefresh.
 */
public class PullDownScrollView extends LinearLayout {

	private PullDownElasticImp mElastic;
	private View mHeader;
	private RefreshListener mRefreshListener;
	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent; all pull distances are measured from it.
	 */
	private float mDownY;
	private boolean mPulling;
	/**
	 * While true, onInterceptTouchEvent returns false, so no new pull starts until finishRefresh.
	 */
	private boolean mRefreshing;

	public PullDownScrollView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setPullDownElastic(PullDownElasticImp elastic) {
		mElastic = elastic;
		mHeader = elastic.getElasticLayout();
		addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void finishRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		if (mElastic != null) {
			mElastic.changeElasticState(PullDownElasticImp.STATE_PULL);
		}
	}

	private View getContentView() {
		// Expects the header at index 0 and the content after it; with no content, the view counts
		// as being at its top.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private void setHeaderHeight(int height) {
		if (mHeader != null) {
			ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
			// Negative heights, from dragging above the starting point, are clamped to 0.
			lp.height = Math.max(0, height);
			mHeader.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mElastic == null || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			View content = getContentView();
			// When canScrollVertically(-1) is false, the content cannot scroll further up, so a
			// downward drag belongs to the header.
			boolean atTop = content == null || !content.canScrollVertically(-1);
			// The 10 px slop keeps small moves and taps going to the content.
			if (atTop && ev.getY() - mDownY > 10) {
				mPulling = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// The header opens by half the finger distance: a 130 px drag opens it 65 px. With a 100
		// px elastic height, a drag of 200 px or more reaches the release state.
		int pull = (int) ((ev.getY() - mDownY) / 2);
		int elasticHeight = mElastic.getElasticHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(pull);
			mElastic.changeElasticState(pull >= elasticHeight ? PullDownElasticImp.STATE_RELEASE
					: PullDownElasticImp.STATE_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// A cancel never refreshes, even past the threshold; it only collapses the header.
			if (pull >= elasticHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				// The header stays open at full height until finishRefresh sets it back to 0.
				setHeaderHeight(elasticHeight);
				mElastic.changeElasticState(PullDownElasticImp.STATE_REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	public interface RefreshListener {

		public void onRefresh(PullDownScrollView view);
	}
}
