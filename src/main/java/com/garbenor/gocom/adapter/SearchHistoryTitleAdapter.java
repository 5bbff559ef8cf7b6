/*
 * Supplies one fixed row with a grey title on the left and a blue clear label on the right. The
 * row is built once and reused unchanged, since nothing in it depends on data.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * Title row of the search history with the clear button; the button sends the handler what 3.
 */
public class SearchHistoryTitleAdapter extends BaseAdapter implements View.OnClickListener {

	private static final int CLEARSEARCHHISTORY = 3;

	private Context mContext;
	private Handler mHandler;

	public SearchHistoryTitleAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			int padding = SystemUtils.dipToPixel(mContext, 10);
			layout.setPadding(padding, padding, padding, padding);
			TextView title = new TextView(mContext);
			title.setText("搜索历史");
			title.setTextColor(Color.parseColor("#999999"));
			// A width of 0 with weight 1 makes the title take all the free width, which pushes the
			// clear label to the right edge.
			layout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView clear = new TextView(mContext);
			clear.setText("清空");
			clear.setTextColor(Color.parseColor("#3D7BC4"));
			// Only the clear label listens for clicks; the rest of the row has no listener of its
			// own.
			clear.setOnClickListener(this);
			layout.addView(clear);
			convertView = layout;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// With a null handler a tap on the clear label does nothing; the message carries no
		// arguments.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(CLEARSEARCHHISTORY);
		}
	}
}
