/*
 * Adds a hidden, unselectable header row and a text footer that shows the load state. Loading more
 * starts when scrolling stops with the last row, the footer, visible, or when the footer is
 * tapped. mLoading blocks repeat calls until stopLoadMore or onLoadFinshed clears it.
 * Pull-to-refresh is tracked from the raw touch events and calls onRefresh on lift.
 */
package com.garbenor.view.custom_listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * ListView that loads more when scrolled to its end (or its footer is tapped) and, if enabled,
 * refreshes when pulled down at its top. stopLoadMore ends a load; onLoadFinshed shows that all
 * has been loaded.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Measured in raw pixels, not dp, so the required pull is shorter on denser screens.
	 */
	private static final int PULL_REFRESH_DISTANCE = 150;

	private IXListViewListener mListener;
	private TextView mFooterView;
	private boolean mPullLoadEnable;
	private boolean mPullRefreshEnable;
	private boolean mLoading;
	private boolean mFinished;
	/**
	 * -1 means the current touch did not start with the first row visible, so it cannot trigger a
	 * refresh.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The pull-refresh header is the list's first row: the item positions the callers are
		// given start after it (ImportMessageActivity, GroupFileListActivity, MessageLocationActivity).
		View header = new View(context);
		header.setVisibility(View.GONE);
		addHeaderView(header, null, false);
		mFooterView = new TextView(context);
		int padding = SystemUtils.dipToPixel(context, 12);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.parseColor("#999999"));
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The list registers itself as its own scroll listener. AbsListView keeps only one, so a
		// caller's setOnScrollListener would replace this one and end automatic loading.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Enabling clears the finished state and shows the footer. Disabling after onLoadFinshed
		// leaves the footer visible with its finished text.
		mPullLoadEnable = enable;
		if (enable) {
			mFinished = false;
			mFooterView.setText("加载更多");
			mFooterView.setVisibility(View.VISIBLE);
		} else if (!mFinished) {
			mFooterView.setVisibility(View.GONE);
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		if (mPullLoadEnable) {
			mFooterView.setText("加载更多");
		}
	}

	public void onLoadFinshed() {
		mLoading = false;
		mFinished = true;
		mFooterView.setText("已全部加载");
		mFooterView.setVisibility(View.VISIBLE);
	}

	private void startLoadMore() {
		// Does nothing unless loading is enabled, no load is running, and a listener is set. Each
		// load therefore produces exactly one onLoadMore until it is ended.
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires only when the footer row is on
		// screen and the scroll has come to rest.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullRefreshEnable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// Example: a touch that goes down at y 40 with the first row showing and lifts at
				// y 220 moves 180 > 150, so it refreshes; a lift at 150 (a 110 px move) does not.
				if (mDownY >= 0 && ev.getY() - mDownY > PULL_REFRESH_DISTANCE && mListener != null) {
					mListener.onRefresh();
				}
				mDownY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {

		public void onRefresh();

		public void onLoadMore();
	}
}
