/*
 * Lists choices whose items are string resource ids and highlights the one at the selected
 * position. setSelectPosition stores the position and redraws; -1 means no row is highlighted.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;

public class FileTypeAdapter extends SetBaseAdapter<Integer> {

	private int mSelectPosition = -1;
	private Context mContext;

	public FileTypeAdapter(Context context) {
		mContext = context;
	}

	public void setSelectPosition(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_filetype, null);
		}
		// The root of the inflated layout must itself be a TextView, and setText takes the Integer
		// item as a resource id rather than showing it as a number.
		TextView textView = (TextView) convertView;
		textView.setText(((Integer) getItem(position)).intValue());
		if (position == mSelectPosition) {
			textView.setBackgroundResource(R.drawable.multilevel_selected_190);
		} else {
			textView.setBackgroundResource(R.drawable.list_bg_92);
		}
		// Setting a background can replace the view's padding with the drawable's, so the left
		// padding is set again afterwards.
		textView.setPadding(SystemUtils.dipToPixel(mContext, 5), 0, 0, 0);
		return convertView;
	}
}
