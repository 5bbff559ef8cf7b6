/*
 * Supplies one disabled grey text row that can be hidden. setVisible switches getCount between 1
 * and 0 and refreshes the list, and getView reuses the TextView and sets mText on every bind.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * Header row of a full result list, e.g. "共12条相关记录".
 */
public class AdbSearchMoreSectionAdapter extends BaseAdapter {

	private Context mContext;
	private String mText;
	private String mCount;
	private boolean mIsShow = true;

	public AdbSearchMoreSectionAdapter(Context context, String text, String count) {
		mContext = context;
		mText = text;
		mCount = count;
	}

	public void setText(String text) {
		// Does not call notifyDataSetChanged, so the new text appears only at the next getView,
		// e.g. after setVisible or a redraw of the list.
		mText = text;
	}

	public void setVisible(boolean visible) {
		mIsShow = visible;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mIsShow ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled, so the header row is neither clickable nor selectable.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int padding = SystemUtils.dipToPixel(mContext, 10);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextColor(Color.parseColor("#999999"));
		}
		tv.setText(mText);
		return tv;
	}
}
