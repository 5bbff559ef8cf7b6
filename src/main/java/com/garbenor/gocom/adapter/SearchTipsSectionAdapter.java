/*
 * A single-row list section that shows four search-category shortcuts (address, groups, chat
 * history, file) and a system tip about local search. getView builds or reuses the row, points
 * every shortcut's click at this adapter, and writes the tip from the sync time kept in
 * SharedPreferencesUtils. A click hands the tapped view's id to SearchTypeActivity.launch,
 * together with the activity given at construction.
 */
package com.garbenor.gocom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.message_center.SearchTypeActivity;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.StringUitls;

public class SearchTipsSectionAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context mContext;
	private Activity mActivity;
	private String mText;
	/**
	 * Starts true. setVisible changes it and also refreshes the list, and isVisible reports it.
	 */
	private boolean mIsShow = true;
	private String mKey;

	public SearchTipsSectionAdapter(Context c, Activity activity) {
		mContext = c;
		mActivity = activity;
	}

	public void setText(String str) {
		mText = str;
	}

	/**
	 * Always one row, so getView is only asked for position 0 and no backing list exists.
	 */
	public int getCount() {
		return 1;
	}

	public void setVisible(boolean visible) {
		mIsShow = visible;
		notifyDataSetChanged();
	}

	public boolean isVisible() {
		return mIsShow;
	}

	public Object getItem(int position) {
		return null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_search_tips_section, null);
			holder = new ViewHolder();
			holder.mSearchTypeAddress = (LinearLayout) convertView
					.findViewById(R.id.search_address);
			holder.mSearchTypeGroups = (LinearLayout) convertView
					.findViewById(R.id.search_groups);
			holder.mSearchHistory = (LinearLayout) convertView
					.findViewById(R.id.search_chat_history);
			holder.mSearchTypeFile = (LinearLayout) convertView
					.findViewById(R.id.search_file);
			holder.search_tip_tv = (TextView) convertView
					.findViewById(R.id.search_tip_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind, not only on inflate, so a reused row is always wired to
		// this adapter.
		holder.mSearchTypeAddress.setOnClickListener(this);
		holder.mSearchTypeGroups.setOnClickListener(this);
		holder.mSearchHistory.setOnClickListener(this);
		holder.mSearchTypeFile.setOnClickListener(this);
		
		// A stored sync time above zero is formatted by StringUitls and spliced into the middle of
		// the tip. Zero or less gives the fixed tip with no time in it.
		long time = SharedPreferencesUtils.getInstance().getSynchronousTime();
		if (time > 0) {
			String timeStr = StringUitls.getsearchSyncTipMessage(time);
			holder.search_tip_tv.setText("系统提示:聊天记录和文件为搜索本地文件"
					+ timeStr + "，如需搜索更多聊天记录和文件，请先在设置-通用-同步聊天记录中同步");
		} else{
			holder.search_tip_tv.setText("系统提示:聊天记录和文件为搜索本地文件 ，如需搜索更多聊天记录和文件，请先在设置-通用-同步聊天记录中同步");
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder {
		public LinearLayout mSearchTypeAddress;
		public LinearLayout mSearchTypeGroups;
		public LinearLayout mSearchHistory;
		public LinearLayout mSearchTypeFile;
		public TextView search_tip_tv;
	}

	/**
	 * The layout id of the tapped shortcut is itself the search type passed on, so renaming or
	 * adding a shortcut id changes what SearchTypeActivity receives.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		SearchTypeActivity.launch(mActivity, id);
	}
}
