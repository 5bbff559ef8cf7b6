/*
 * A GestureImageView used for full-screen viewing. A tap finishes the activity handed in through
 * setmActivity. The screen size set through the setters replaces the bounds GestureImageView would
 * otherwise use.
 */
package com.garbenor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.view.sendmorephoto.GestureImageView;

/**
 * Full-screen picture that zooms and moves within the screen's size; a tap closes its activity.
 */
public class DragImageView extends GestureImageView {

	private Activity mActivity;
	private int mScreenW;
	private int mScreenH;

	public DragImageView(Context context) {
		super(context);
		init();
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until setmActivity is called.
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		});
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screenW) {
		mScreenW = screenW;
	}

	public void setScreen_H(int screenH) {
		mScreenH = screenH;
	}

	@Override
	protected int getBoundWidth() {
		// A width of zero or less, which is the default before setScreen_W is called, falls back
		// to GestureImageView's own bound.
		return mScreenW > 0 ? mScreenW : super.getBoundWidth();
	}

	@Override
	protected int getBoundHeight() {
		return mScreenH > 0 ? mScreenH : super.getBoundHeight();
	}
}
