/*
 * Supplies one disabled row that shows the adb_empty_image drawable with 40dp padding on every
 * side.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.utils.SystemUtils;

/**
 * One picture row shown in an address book that has no contacts yet.
 */
public class ImageSectionAdapter extends BaseAdapter {

	private Context mContext;

	public ImageSectionAdapter(Context context) {
		mContext = context;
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
		// Disabled, so the picture row ignores taps.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The picture never changes, so a reused view is returned as it is; only a new view gets
		// built and set up.
		if (convertView == null) {
			ImageView iv = new ImageView(mContext);
			int padding = SystemUtils.dipToPixel(mContext, 40);
			iv.setPadding(padding, padding, padding, padding);
			iv.setImageResource(R.drawable.adb_empty_image);
			convertView = iv;
		}
		return convertView;
	}
}
