/*
 * Shows a single white row with a title and a red unread dot, and reads an unread count from
 * GCApplication.smartOrgRead to switch the dot on or off. getView builds the row once and keeps
 * its ViewHolder in the row's tag and in mViewHolder, so a caller can later pass that holder to
 * doForReadStatus. doForReadStatus does the network read on a new thread and applies the result on
 * the main thread through mHandler.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

/**
 * One entry row of the address book (organisation, groups, subscriptions, ...). The row's tvName
 * holds the title, which the screen matches on a click. The unread mark is shown from the answer of
 * the unread-status address (GCApplication.smartOrgRead): a count above zero.
 */
public class AdbOnlineSectionAdapter extends BaseAdapter {

	private Context mContext;
	private String mTitle;
	/**
	 * Bound to the main looper so that the unread result, which is computed on a worker thread, is
	 * applied to the views on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holder of the row that getView returned last; it is null until getView has run, and
	 * doForReadStatus returns at once when given null.
	 */
	public ViewHolder mViewHolder;

	public AdbOnlineSectionAdapter(Context context, String title) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			int padding = SystemUtils.dipToPixel(mContext, 15);
			layout.setPadding(padding, padding, padding, padding);
			layout.setBackgroundColor(Color.WHITE);
			holder = new ViewHolder();
			holder.mTextViewName = new TextView(mContext);
			holder.mTextViewName.setId(R.id.tvName);
			holder.mTextViewName.setTextColor(Color.BLACK);
			holder.mTextViewName.setTextSize(16);
			layout.addView(holder.mTextViewName);
			holder.mViewUnread = new TextView(mContext);
			holder.mViewUnread.setText("●");
			holder.mViewUnread.setTextColor(Color.RED);
			holder.mViewUnread.setVisibility(View.GONE);
			layout.addView(holder.mViewUnread);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTextViewName.setText(mTitle);
		mViewHolder = holder;
		return convertView;
	}

	/**
	 * Asks the unread-status address in the background and shows or hides the row's unread mark.
	 */
	public void doForReadStatus(final ViewHolder holder) {
		final String url = GCApplication.smartOrgRead;
		if (holder == null) {
			return;
		}
		// With no address there is nothing to ask, so the mark is hidden at once and no thread is
		// started.
		if (TextUtils.isEmpty(url)) {
			holder.mViewUnread.setVisibility(View.GONE);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				try {
					String result = HttpUtils.doGetString(url);
					if (result != null) {
						// The body must be a plain integer after trimming, e.g. " 3\n" gives 3 and
						// shows the mark; "0", a null body, or text that fails to parse (the
						// exception is caught) leave count at 0 and hide it.
						count = Integer.parseInt(result.trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean unread = count > 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						holder.mViewUnread.setVisibility(unread ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	public static class ViewHolder {
		public TextView mTextViewName;
		public TextView mViewUnread;
	}
}
