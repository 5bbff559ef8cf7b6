/*
 * Plain holder for one calendar month entry: an Android context, a date string, year, month, id,
 * name and sid, all set by the constructor and read through getters.
 */
package com.garbenor.gocom.improtocol;

import android.content.Context;

import java.util.ArrayList;

public class CalendarItem {

	public Context context;
	
	public String mDate;
	public int year;
	public int month;
	
	/**
	 * The constructor does not set days, so getDayList returns null until a caller assigns this
	 * public field.
	 */
	public ArrayList<String> days;
	public String id;
	public String name;
	public String sid;

	public CalendarItem(Context context, String date, int year, int month ,String id,String name,String sid) {
		this.context = context;
		this.mDate = date;
		this.year = year;
		this.month = month;
		this.id = id;
		this.name = name;
		this.sid = sid;
	}
	
	public String getDate() {
		return mDate;
	}
	
	public int getYear(){
		return year;
	}
	
	public int getMonth(){
		return month;
	}
	
	public ArrayList getDayList(){
		return days;
	}
	public String getSid(){
		return sid;
	}
	
	public Context getContext(){
		return context;
	}
	
	public String getId(){
		return id;
	}
	public String getName(){
		return name;
	}
}
