/*
 * Holds the trail in mItems and rebuilds every label from that list on each change. addItem,
 * removeLastItem and a tap on an earlier label all change the list, refresh the labels, and notify
 * the optional ScrollAction. A tap also reports the new last item to the callback. After each
 * refresh the scroller moves to its right end.
 */
package com.garbenor.view.breadcrumbs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.view.breadcrumbs.model.BreadcrumbItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal trail "A > B > C" that scrolls to its end. Tapping an earlier item drops the items
 * after it and tells the callback.
 */
public class BreadcrumbsView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private List<BreadcrumbItem> mItems = new ArrayList<BreadcrumbItem>();
	private DefaultBreadcrumbsCallback<BreadcrumbItem> mCallback;
	private ScrollAction mScrollAction;

	public BreadcrumbsView(Context context) {
		super(context);
		init(context);
	}

	public BreadcrumbsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setItems(List<BreadcrumbItem> items) {
		// Keeps the caller's list by reference, so addItem and trimming change that same list.
		mItems = items;
		refresh();
	}

	/**
	 * Returns the live list; changing it directly does not refresh the labels.
	 */
	public List<BreadcrumbItem> getItems() {
		return mItems;
	}

	public void setCallback(DefaultBreadcrumbsCallback<BreadcrumbItem> callback) {
		mCallback = callback;
	}

	/**
	 * Sets the hook run after addItem (doScrollAction) and after any removal (doScrollActionBack).
	 */
	public void onDoScrollAction(ScrollAction action) {
		mScrollAction = action;
	}

	public void addItem(BreadcrumbItem item) {
		mItems.add(item);
		refresh();
		if (mScrollAction != null) {
			mScrollAction.doScrollAction();
		}
	}

	public void removeLastItem() {
		if (!mItems.isEmpty()) {
			mItems.remove(mItems.size() - 1);
			refresh();
			if (mScrollAction != null) {
				mScrollAction.doScrollActionBack();
			}
		}
	}

	private void refresh() {
		// Rebuilds all labels from scratch. Every label except the first gets a "> " prefix. Only
		// the last label is dark and without a click listener, so the current step cannot be
		// tapped.
		mContainer.removeAllViews();
		int padding = SystemUtils.dipToPixel(getContext(), 8);
		for (int i = 0; i < mItems.size(); i++) {
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setPadding(padding, 0, padding, 0);
			String text = mItems.get(i).getSelectedItem();
			tv.setText(i == 0 ? text : "> " + text);
			boolean last = i == mItems.size() - 1;
			tv.setTextColor(last ? Color.parseColor("#333333") : Color.parseColor("#3D7BC4"));
			if (!last) {
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						navigateBack(position);
					}
				});
			}
			mContainer.addView(tv);
		}
		// Posted so the scroll runs after the new labels are laid out; scrolling at once would use
		// the old content width.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}

	private void navigateBack(int position) {
		// Trims the list down to position + 1 items. For example, with 4 items, tapping position 1
		// removes items 3 and 2, leaving 2.
		while (mItems.size() > position + 1) {
			mItems.remove(mItems.size() - 1);
		}
		refresh();
		if (mScrollAction != null) {
			mScrollAction.doScrollActionBack();
		}
		if (mCallback != null) {
			// Runs after the trim and refresh, so the item passed is the new last item and the
			// callback sees the labels already updated.
			mCallback.onNavigateBack(mItems.get(position), position);
		}
	}

	public interface ScrollAction {

		public void doScrollAction();

		public void doScrollActionBack();
	}
}
