/*
 * Lists one month per row, each with a date title and a nested grid driven by a fresh
 * CalendarAdapter. Clicking a tagged day cell moves the highlight from the shared clickedView to
 * that cell and recolours the today label. It then runs DB_ReadMessageByDate for the conversation
 * and that date. If a message comes back, getAllids reads every message id of the conversation's
 * table to find the message's position and the total count, and a single or group chat is opened
 * at that point. Otherwise a toast reports that there are no messages that day.
 */
package com.garbenor.gocom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.CalendarItem;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CalendarItemAdapter extends SetBaseAdapter{
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	private Date date = new Date();
	/**
	 * Uses the same yyyy-M-d pattern as the date built in the click handler, so the two strings
	 * can be compared directly; it is fixed when the adapter is created.
	 */
	private String todayDate = sdf.format(date);
	/**
	 * Static and shared with CalendarAdapter, which sets it to today's cell while it is null; it
	 * holds the one highlighted day across all month rows.
	 */
	public static TextView clickedView;
	public CalendarItemAdapter(Context context) {
		this.context = context;
	}
	
	class ViewHolder{
		TextView tvDate;
		NoScrollGridView gridView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_calendar, null);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CalendarItem calenderItem = (CalendarItem) getItem( position);
		holder.tvDate.setText(calenderItem.getDate());
		// A new inner adapter is made on every bind, recomputing the 42 cells for this row's year
		// and month.
		final CalendarAdapter mAdapter = new CalendarAdapter(calenderItem.getContext(), calenderItem.getYear(), calenderItem.getMonth());
		holder.gridView.setAdapter(mAdapter);
		// A transparent selector turns off the grid's own highlight; selection is drawn by hand
		// below.
		holder.gridView.setSelector(new ColorDrawable(0));
		final ViewHolder viewHolder = holder;
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView,int itemPosition, long itemId) {
					// Calls the inner adapter's getView again on the clicked view to get its
					// layout; the day TextView is expected to be the layout's first child.
					LinearLayout layout = (LinearLayout) viewHolder.gridView.getAdapter().getView(itemPosition,itemView,null);
					final TextView tv = (TextView) layout.getChildAt(0);
					final Object obj = tv.getTag();
					// Only cells tagged by CalendarAdapter (days of this month that are not
					// invalid) react to a click.
					if (obj != null) {
						TextView view = (TextView) obj;
						if (null != clickedView) {
							clickedView.setTextColor(context.getResources().getColor(R.color.text_select));
							clickedView.setBackground(null);
						}
						// Builds year-month-day with no zero padding, matching todayDate's
						// yyyy-M-d form.
						String date = calenderItem.getYear() + "-" + calenderItem.getMonth() + "-" +view.getText().toString();
						if (date.equals(todayDate)) {
							if (null != CalendarAdapter.todayText) {
								CalendarAdapter.todayText.setTextColor(context.getResources().getColor(R.color.green_light));
							}
						}else if(CalendarAdapter.todayText != null){
							CalendarAdapter.todayText.setTextColor(context.getResources().getColor(R.color.text_select));
						}
						view.setBackgroundResource(R.drawable.shape_search_bg);
						view.setTextColor(Color.WHITE);
						clickedView = view;
						// The event's first return parameter is the message found for this
						// conversation and date, or null when there is none.
						GCMessage message = (GCMessage) AndroidEventManager
								.getInstance().runEvent(
								EventCode.DB_ReadMessageByDate,
								calenderItem.getSid(), date)
								.getReturnParamAtIndex(0);
						if (message != null) {
							String sid = calenderItem.getSid();
							ArrayList keys = new ArrayList<String>();
							getAllids(sid, keys);
							// Position of the found message among the table's ids in query order,
							// and -1 if its id is absent.
							int index = keys.indexOf(message.getId());
							// An empty group id selects the single-chat screen; any other value
							// opens the group chat.
							if (TextUtils.isEmpty(message.getGroupId())) {								 
								SingleChatActivity.launchForSearchBydate((Activity) context,
										calenderItem.getId(), calenderItem.getName(),index,keys.size(),true,message.getId(),true, message.getSid());
							}else {
								GroupChatActivity.launchForSearchBydate((Activity) context,
										calenderItem.getId(), calenderItem.getName(),index,keys.size(),true,message.getId(),true, message.getSid());
							}
						} else {
							ToastManager.getInstance(context).show("当天没有消息");
						}
					}
				}
			});
		return convertView;
	}
	
	/**
	 * Appends every message_msgid of the table named by sid to keys, in the order the query
	 * returns them. On an exception the trace is printed and keys keeps whatever was read; the
	 * cursor is closed in the finally block either way.
	 */
	protected void getAllids(String sid,ArrayList keys) {
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
		try {
			cursor = db.query(sid, new String[]{"message_msgid"}, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("message_msgid"));
					keys.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
