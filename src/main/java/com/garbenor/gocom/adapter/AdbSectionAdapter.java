/*
 * Supplies one disabled header row that shows mTitle as grey text on a light grey band. The
 * TextView is built once, and later binds only set its text.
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
 * One header row showing a section title, such as an index letter, above the rows of its section.
 */
public class AdbSectionAdapter extends BaseAdapter {

	protected Context mContext;
	protected String mTitle;

	public AdbSectionAdapter(Context context, String title) {
		mContext = context;
		mTitle = title;
	}

	@Override
	public int getCount() {
		return 1;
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
		// Disabled, so taps on the header do nothing and it can't be selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int padding = SystemUtils.dipToPixel(mContext, 10);
			// Vertical padding is half the horizontal, e.g. 10dp left and right and 5dp top and
			// bottom.
			tv.setPadding(padding, padding / 2, padding, padding / 2);
			tv.setTextColor(Color.parseColor("#666666"));
			tv.setBackgroundColor(Color.parseColor("#EFEFEF"));
		}
		tv.setText(mTitle);
		return tv;
	}
}
