package com.garbenor.gocom.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;

/**
 * Adapter for a single search-history row; getCount is fixed at 1 and getItem has no backing data.
 */
public class SearchHistoryItemAdapter extends BaseAdapter {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Only stored for callers through isVisible; getView does not read it.
	 */
	private boolean mIsShow = true;
	private String mText;
	private boolean mIsLast;
	
	public SearchHistoryItemAdapter(Context context,String text,Handler handler,boolean islast) {
		mContext = context;
		mText = text;
		mHandler = handler;
		mIsLast = islast;
	}
	
	/**
	 * Does not refresh the view; the new text appears on the next getView or notifyDataSetChanged.
	 */
	public void setText(String text){
		mText = text;
	}
	
	public void setVisible(boolean visible) {
		mIsShow = visible;
		this.notifyDataSetChanged();
	}
	
	public boolean isVisible() {
		return mIsShow;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_history_item, null);
			holder = new ViewHolder();
			holder.mSearchContent = (TextView) convertView.findViewById(R.id.search_content);
			holder.mSearchItem = (LinearLayout) convertView.findViewById(R.id.history_item);
			holder.line=convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mSearchContent.setText(mText);
		// The separator line is shown only for the adapter built as the last row.
		if(mIsLast){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		holder.mSearchItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends what 4 to the handler with the current text, read at click time, so a
				// setText after binding is what gets sent.
				mHandler.sendMessage(mHandler.obtainMessage(4, mText));
			}
		});
		return convertView;
	}

	private static class ViewHolder{
		public TextView mSearchContent;
		public LinearLayout mSearchItem;
		public View line;
	}
	
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

}
