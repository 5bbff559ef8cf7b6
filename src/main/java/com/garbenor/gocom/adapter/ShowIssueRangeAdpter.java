/*
 * Shows each string of the supplied list as one TextView row and reuses rows through a ViewHolder
 * tag. The adapter keeps the caller's list reference, so later changes to that list show after
 * notifyDataSetChanged.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gocom.zhixuntong.R;

import java.util.ArrayList;

public class ShowIssueRangeAdpter extends BaseAdapter{
	
	private ArrayList<String> rangeList;
	private LayoutInflater inflater = null;
	private Context mContext = null;
	//内部类
	private class ViewHolder{
		TextView tv_issueRange;
	}

	public ShowIssueRangeAdpter(Context context , ArrayList<String> list){
		mContext = context;
		rangeList = list;
		inflater =LayoutInflater.from(context);
	}
	
	/**
	 * A null list passed to the constructor makes this throw.
	 */
	public int getCount() {
		return rangeList.size();
	}

	public Object getItem(int position) {
		return rangeList.get(position);
	}

	/**
	 * The row position serves as the id, so ids are not stable across list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.textview_range, null);
			holder = new ViewHolder();
			holder.tv_issueRange = (TextView)convertView.findViewById(R.id.tv_issuerange);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tv_issueRange.setText(rangeList.get(position));
		
		
		return convertView;
	}
	
}
