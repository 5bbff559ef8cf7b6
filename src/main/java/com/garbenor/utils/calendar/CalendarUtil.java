package com.garbenor.utils.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.garbenor.utils.DateUtils;

import org.json.JSONObject;

import java.util.TimeZone;

/**
 * Adds the event a light app asks for to the phone's calendar. The event is a JSON object:
 * title, description, location, starttime and endtime ("yyyy-MM-dd HH:mm:ss"), and remind (the
 * minutes before the start to remind, optional).
 */
public class CalendarUtil {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BAD_EVENT = 1;
	private static final int RESULT_NO_CALENDAR = 2;
	private static final int RESULT_NOT_SAVED = 3;

	private static CalendarUtil sInstance;

	public static synchronized CalendarUtil getInstance() {
		if (sInstance == null) {
			sInstance = new CalendarUtil();
		}
		return sInstance;
	}

	/** 0 when the event is in the calendar, else the code getErrorMessage tells */
	public int addCalendarEvent(Context context, JSONObject event) {
		String title = event.optString("title");
		long start, end;
		try {
			start = DateUtils.timeToLong(event.optString("starttime"), "yyyy-MM-dd HH:mm:ss");
			end = DateUtils.timeToLong(event.optString("endtime"), "yyyy-MM-dd HH:mm:ss");
		} catch (java.text.ParseException e) {
			return RESULT_BAD_EVENT;
		}
		if (TextUtils.isEmpty(title) || start == 0) {
			return RESULT_BAD_EVENT;
		}
		long calendarId = getCalendarId(context);
		if (calendarId < 0) {
			return RESULT_NO_CALENDAR;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, event.optString("description"));
		values.put(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end > start ? end : start);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		if (uri == null) {
			return RESULT_NOT_SAVED;
		}
		if (event.has("remind")) {
			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
			reminder.put(CalendarContract.Reminders.MINUTES, event.optInt("remind"));
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
		}
		return RESULT_OK;
	}

	public String getErrorMessage(int result) {
		switch (result) {
			case RESULT_BAD_EVENT:
				return "日程缺少标题或开始时间";
			case RESULT_NO_CALENDAR:
				return "手机上没有可用的日历账户";
			default:
				return "日程保存失败";
		}
	}

	private long getCalendarId(Context context) {
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[]{CalendarContract.Calendars._ID}, null, null, null);
		if (cursor == null) {
			return -1;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
