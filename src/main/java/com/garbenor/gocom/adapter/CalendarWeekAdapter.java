/*
 * Shows each item, a String, as the text of a week-calendar row, reusing the inflated row through
 * a ViewHolder kept in its tag.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;

public class CalendarWeekAdapter extends SetBaseAdapter{
	private Context context;
	public CalendarWeekAdapter(Context context) {
		this.context = context;
	}
	class ViewHolder{
		TextView tvDate;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_weekcalendar, null);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items must be Strings; any other type makes this cast throw.
		String weekString = (String) getItem(position);
		holder.tvDate.setText(weekString);
		return convertView;
	}
}
