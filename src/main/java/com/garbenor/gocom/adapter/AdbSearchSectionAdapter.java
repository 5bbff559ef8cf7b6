/*
 * Supplies one text row whose look and click behaviour depend on mIsMore, which the chosen
 * constructor sets. The title constructor leaves mIsMore false and mType null and takes the
 * starting visibility; the other constructor takes mIsMore and mType, and its row starts visible.
 * setVisible switches getCount between 1 and 0 and refreshes the list.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * One row of the search results: either the title of a result kind, or the "more" row under it,
 * which sends the handler what 2 with the kind so the screen opens the full list.
 */
public class AdbSearchSectionAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The what value that the screen's handler must check for this message.
	 */
	private static final int SEARCHTYPE = 2;

	private Context mContext;
	private String mText;
	private Handler mHandler;
	private boolean mIsMore;
	private String mType;
	private boolean mIsShow = true;

	public AdbSearchSectionAdapter(Context context, String title, Handler handler, boolean isShow) {
		mContext = context;
		mText = title;
		mHandler = handler;
		mIsShow = isShow;
	}

	public AdbSearchSectionAdapter(Context context, String text, boolean isMore, Handler handler, String type) {
		mContext = context;
		mText = text;
		mIsMore = isMore;
		mHandler = handler;
		mType = type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int padding = SystemUtils.dipToPixel(mContext, 10);
			tv.setPadding(padding, padding, padding, padding);
			tv.setBackgroundColor(Color.WHITE);
		}
		tv.setText(mText);
		// The listener is set or cleared on every bind, so a reused TextView never keeps the click
		// behaviour of a row it showed before.
		if (mIsMore) {
			tv.setTextColor(Color.parseColor("#3D7BC4"));
			tv.setOnClickListener(this);
		} else {
			tv.setTextColor(Color.parseColor("#999999"));
			tv.setOnClickListener(null);
		}
		return tv;
	}

	@Override
	public void onClick(View v) {
		// With a null handler a click is ignored.
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(SEARCHTYPE, mType));
		}
	}
}
