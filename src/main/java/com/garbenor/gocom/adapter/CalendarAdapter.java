/*
 * Builds a six-week month grid for a GridView. getCalendar asks SpecialCalendar for the month's
 * length, the weekday of its first day and the previous month's length, then getweek fills 42
 * cells with the previous month's last days, this month's days and the next month's first days.
 * getView shows only this month's cells and labels the system's today. In the current month, days
 * after today are stored as "invalid", so they show no number and get no tag. The static todayTv
 * and todayText, together with CalendarItemAdapter.clickedView, are shared with
 * CalendarItemAdapter to track the highlighted cell.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {
	private boolean isLeapyear = false; // 是否为闰年  
	private int daysOfMonth = 0; // 某月的天数  
	private int dayOfWeek = 0; // 某月第一天是星期几  
	private int lastDaysOfMonth = 0; // 上一个月的总天数  
	private Context context;
	/**
	 * Always 42 cells, six rows of seven; getCount returns this length, which holds the leading
	 * cells and all days of any month.
	 */
	private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中  

	private SpecialCalendar sc = null;
	private String currentYear = "";
	private String currentMonth = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Stays -1 unless getweek finds the system date in the shown month, so then no cell is marked
	 * as today.
	 */
	private int currentFlag = -1; // 用于标记当天
	private String sysDate = ""; // 系统终的日期
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	public static TextView todayTv;
	public static TextView todayText;
	protected Date date = new Date();

	/**
	 * The yyyy-M-d pattern gives month and day with no leading zero, which is what String.valueOf
	 * of the year, month and day produces in getweek; the comparisons there depend on this.
	 */
	public CalendarAdapter() {
		sysDate = sdf.format(date); //当期日期
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
	}
	/**
	 * this() must run first so the sys_ fields are set before getCalendar compares cells against
	 * today.
	 */
	public CalendarAdapter(Context context,int year_c, int month_c) {
		this();
		this.context = context;
		sc = new SpecialCalendar();  
		currentYear = String.valueOf(year_c); // 得到跳转到的年份  
   	    currentMonth = String.valueOf(month_c); // 得到跳转到的月份  
		getCalendar(Integer.parseInt(currentYear),Integer.parseInt(currentMonth));
	}
	
	public int getCount() {
		return dayNumber.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
    
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView = (TextView) convertView.findViewById(R.id.tvtext);
		TextView tvtoday = (TextView) convertView.findViewById(R.id.tvtoday);
		// Every cell holds a number followed by a dot, or "invalid.", so splitting on the dot
		// leaves either the day or the word invalid.
		String d = dayNumber[position].split("\\.")[0];
		if (!"invalid".equals(d)) {
			holder.textView.setText(d);
		}
		 // Only indices dayOfWeek through dayOfWeek+daysOfMonth-1 belong to this month; with
		 // dayOfWeek 3 and 30 days, cells 3 to 32 show and the rest are hidden.
		 if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
			if (!"invalid".equals(d)) {
				holder.textView.setVisibility(View.VISIBLE);
				// The tag marks the cell as a selectable day; CalendarItemAdapter's click handler
				// acts only on views whose tag is non-null.
				holder.textView.setTag(holder.textView);
			}
		}else{
			holder.textView.setVisibility(View.INVISIBLE);
		}
		 
		// The today cell takes the highlight only when no cell is selected yet, so an earlier
		// selection survives redraws.
		if (currentFlag == position) { // 设置当天的背景  
			tvtoday.setText("今天");
			todayTv = holder.textView;
			todayText = tvtoday;
			if (null == CalendarItemAdapter.clickedView) {
				CalendarItemAdapter.clickedView = holder.textView;
				holder.textView.setBackgroundResource(R.drawable.shape_search_bg);
				holder.textView.setTextColor(Color.WHITE);
				tvtoday.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.green_light));
			}
			
		}else {
			// Every other cell hides its today label, since convertView may come from a recycled
			// today cell.
			tvtoday.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	protected static class ViewHolder {
		protected TextView textView;
	}
	/**
	 * 传入年份，和月份计算出数据
	 * @param year_c
	 * @param month_c
	 */
	public void getCalendar(int year_c, int month_c) {
		int year = year_c;
		int month = month_c; 
		isLeapyear = sc.isLeapYear(year); // 是否为闰年  
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数 
		dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month-1); // 上一个月的总天数  
		getweek(year, month);
	}
	
	/** 
     * 将一个月中的的日期填充到数组中 
     *  
     * @param year 
     * @param month 
     */
	private void getweek(int year, int month) {
		int j = 1;
		for (int i = 0; i < dayNumber.length; i++) { // 得到每个格子对应的日期  
			if (i < dayOfWeek) { // 得到上个月的日期  
				// temp is the first shown day of the previous month; with lastDaysOfMonth 31 and
				// dayOfWeek 3 it is 29, so cells 0 to 2 read 29, 30, 31.
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				dayNumber[i] = (temp + i) + ".";
			} else if (i < daysOfMonth + dayOfWeek) { // 本月的日期  
				String day = String.valueOf(i - dayOfWeek + 1); 
				dayNumber[i] = (i - dayOfWeek + 1) + ".";
				if (sys_year.equals(String.valueOf(year))
						&& sys_month.equals(String.valueOf(month))
						&& sys_day.equals(day)) {
					// 判断是否是今天
					currentFlag = i;
				}

				// Within the system's current month, days later than today are replaced by the
				// invalid marker, which overrides the value set just above.
				if (sys_year.equals(String.valueOf(year))&& sys_month.equals(String.valueOf(month)) && Integer.parseInt(day) > Integer.parseInt(sys_day)) {  
                    dayNumber[i] = "invalid." + "";// 这一个月的
                } 
			} else { // 下一个月的
				// Cells after the month's last day count up from 1 as days of the next month.
				dayNumber[i] = (j) + ".";
				j++;
			}
		}
		String abc = "";
		for (int i = 0; i < dayNumber.length; i++) {
			abc = abc + dayNumber[i] + ":";
		}
	}
	
	
}
