/*
 * A ListView with pull-to-refresh and load-more behaviour. While idle, onTouchEvent turns a
 * downward drag starting at the top into header height at half the finger distance. On release,
 * the header either starts an update and calls RefreshListener.onRefresh, or closes. The list
 * stays in STATE_REFRESHING until onRefreshFinish closes the header; the header then reports back
 * through setState. The list is its own scroll listener: stopping with the last row visible calls
 * LoadListener.onLoad once, until loadingFinish or loadComplete, and every scroll callback is
 * forwarded to the LoadListener.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.utils.SystemUtils;

/**
 * The moments list: pulled down at its top it shows the ListHeaderView and, released far enough,
 * refreshes (RefreshListener.onRefresh) until onRefreshFinish; scrolled to its end it loads more
 * (LoadListener.onLoad) until loadingFinish, unless loadComplete said there is no more.
 */
public class MomentsPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Touch tracking and load-more only run in STATE_IDLE, so no pull or load can start during a
	 * refresh.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_REFRESHING = 1;

	private ListHeaderView mHeaderView;
	private TextView mFooterView;
	private RefreshListener mRefreshListener;
	private LoadListener mLoadListener;
	private int mState = STATE_IDLE;
	/**
	 * -1 means no pull is being tracked. A value of zero or more is the y where the pull began.
	 */
	private float mDownY = -1;
	private boolean mLoading;
	private boolean mLoadComplete;

	public MomentsPullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public MomentsPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new ListHeaderView(context, this);
		mHeaderView.addView(createHeaderContent(context));
		// Not selectable, so taps on the header are not treated as item clicks.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		int padding = SystemUtils.dipToPixel(context, 12);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.parseColor("#999999"));
		addFooterView(mFooterView, null, false);
		// The list registers itself as the scroll listener. Callers attach scroll handling through
		// setOnLoadListener, since LoadListener also receives the scroll callbacks.
		super.setOnScrollListener(this);
	}

	/**
	 * The header's content: arrow, progress, tip and last update time, with the ids ListHeaderView
	 * looks up.
	 */
	private View createHeaderContent(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		int padding = SystemUtils.dipToPixel(context, 12);
		layout.setPadding(padding, padding, padding, padding);
		ImageView arrow = new ImageView(context);
		// The header looks its parts up by these ids, so they must stay in step with
		// ListHeaderView.
		arrow.setId(R.id.pull_fresh_arrowiv);
		arrow.setImageResource(android.R.drawable.arrow_down_float);
		layout.addView(arrow);
		ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pb.setId(R.id.pull_fresh_pb);
		pb.setVisibility(View.GONE);
		layout.addView(pb);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		TextView tips = new TextView(context);
		tips.setId(R.id.pull_fresh_tipstv);
		texts.addView(tips);
		TextView time = new TextView(context);
		time.setId(R.id.pull_fresh_timetv);
		time.setTextSize(12);
		texts.addView(time);
		layout.addView(texts);
		return layout;
	}

	public void setOnRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(LoadListener listener) {
		mLoadListener = listener;
	}

	/**
	 * Called by the header when its closing ends.
	 */
	public void setState(int state) {
		mState = state;
	}

	/**
	 * Closes the header after a refresh: at once, or posted to the list's next frame.
	 */
	public void onRefreshFinish(boolean immediately) {
		// Ignored when no refresh is running, so a late or repeated call cannot close an idle
		// header.
		if (mState == STATE_REFRESHING) {
			if (immediately) {
				mHeaderView.close(STATE_IDLE);
			} else {
				mHeaderView.finishUpdate(STATE_IDLE, 0, this);
			}
		}
	}

	/**
	 * Allows loading more again, e.g. when the list is refreshed from the top.
	 */
	public void reset() {
		mLoadComplete = false;
		mLoading = false;
		mFooterView.setText("");
	}

	/**
	 * There is nothing more to load.
	 */
	public void loadComplete() {
		mLoadComplete = true;
		mLoading = false;
		mFooterView.setText("没有更多了");
	}

	/**
	 * The load started by LoadListener.onLoad has ended.
	 */
	public void loadingFinish() {
		mLoading = false;
		if (!mLoadComplete) {
			mFooterView.setText("");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_IDLE) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only when the first row is fully shown. Otherwise -1 lets the
				// list scroll normally.
				mDownY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Starts tracking when a scroll reaches the top during the same gesture, measuring
				// from that point.
				if (mDownY < 0 && isAtTop()) {
					mDownY = ev.getY();
				}
				if (mDownY >= 0) {
					// The header grows at half the finger distance. For example, a 200 px drag
					// down gives a 100 px header.
					int pull = (int) ((ev.getY() - mDownY) / 2);
					if (pull > 0) {
						mHeaderView.setHeaderHeight(pull);
						// Consuming the move stops the list from scrolling while the header is
						// being pulled.
						return true;
					}
					// Dragging back above the start collapses the header, and the move goes on to
					// the list.
					mHeaderView.setHeaderHeight(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDownY >= 0) {
					mDownY = -1;
					// ListHeaderView decides whether the pull went far enough. Only then does the
					// list enter STATE_REFRESHING and call the listener.
					if (mHeaderView.isNeedUpdate()) {
						mState = STATE_REFRESHING;
						mHeaderView.startUpdate();
						if (mRefreshListener != null) {
							mRefreshListener.onRefresh();
						}
					} else {
						mHeaderView.close(STATE_IDLE);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// True for an empty list, or when the first row is at or below the top edge.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once per stop at the end. mLoading stays set until loadingFinish or loadComplete,
		// which blocks repeats; reset allows loading again.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& !mLoading && !mLoadComplete && mState == STATE_IDLE && mLoadListener != null) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			mLoadListener.onLoad();
		}
		// Forwarded on every state change, whether or not a load started.
		if (mLoadListener != null) {
			mLoadListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoadListener != null) {
			mLoadListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface RefreshListener {

		public void onRefresh();
	}

	public interface LoadListener extends AbsListView.OnScrollListener {

		public void onLoad();
	}
}
