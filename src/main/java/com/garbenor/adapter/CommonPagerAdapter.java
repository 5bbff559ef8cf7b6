/*
 * Lets a ViewPager reuse page views. destroyItem parks each removed view in a list, and
 * instantiateItem offers the oldest parked view to getView before adding the result to the
 * container. The page view itself is the key object the pager tracks, which is why
 * isViewFromObject compares by identity.
 */
package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * PagerAdapter with a set page count; pages that leave the pager are handed back to getView for
 * reuse.
 */
public abstract class CommonPagerAdapter extends PagerAdapter {

	private int mPageCount;

	private List<View> mRecycledViews = new LinkedList<View>();

	public void setPageCount(int count) {
		mPageCount = count;
		// Makes the pager read getCount again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Taking the oldest parked view reuses pages first in, first out. With nothing parked,
		// getView receives null and must make a new view.
		View v = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
		v = getView(v, position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
		mRecycledViews.add(v);
	}

	/**
	 * @param v a page that left the pager, or null; the returned view is the page at position
	 */
	protected abstract View getView(View v, int position);
}
