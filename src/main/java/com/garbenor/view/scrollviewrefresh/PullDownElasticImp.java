/*
 * Wraps one centered gray TextView with a fixed height of 50 dp. The scroll view reads that height
 * as the pull needed to refresh and calls changeElasticState as the pull changes; the state only
 * changes the text.
 */
package com.garbenor.view.scrollviewrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * The header a PullDownScrollView shows while pulled: one line telling the pull state.
 */
public class PullDownElasticImp {

	public static final int STATE_PULL = 0;
	public static final int STATE_RELEASE = 1;
	public static final int STATE_REFRESHING = 2;

	private TextView mTextView;
	private int mHeight;

	public PullDownElasticImp(Context context) {
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.parseColor("#999999"));
		// Converted to pixels once, so the threshold matches 50 dp on any screen density.
		mHeight = SystemUtils.dipToPixel(context, 50);
		// Starts in the pull state so the header has text before the first pull.
		changeElasticState(STATE_PULL);
	}

	public View getElasticLayout() {
		return mTextView;
	}

	public int getElasticHeight() {
		return mHeight;
	}

	public void changeElasticState(int state) {
		if (state == STATE_RELEASE) {
			mTextView.setText("松开刷新");
		} else if (state == STATE_REFRESHING) {
			mTextView.setText("正在刷新...");
		} else {
			// Any state other than RELEASE or REFRESHING shows the pull text.
			mTextView.setText("下拉刷新");
		}
	}
}
