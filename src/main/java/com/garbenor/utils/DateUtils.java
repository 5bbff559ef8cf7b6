/*
 * Converts between epoch milliseconds and text for the time labels of messages, files and moments.
 * Every formatter is created on each call with the device's default locale and time zone. Day
 * checks such as isToday compare formatted day strings instead of computing day boundaries.
 */
package com.garbenor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of messages, files and moments. Times are milliseconds since 1970.
 */
public class DateUtils {

	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * "yyyy-MM-dd HH:mm:ss" to its time, as a string; "0" when the text is not such a time.
	 */
	public static String stringtoLong(String dateTime) {
		try {
			// A ParseException becomes "0"; a null text also gives "0", by way of timeToLong.
			return String.valueOf(timeToLong(dateTime, FORMAT_DATETIME));
		} catch (ParseException e) {
			return "0";
		}
	}

	/** the time of the text in the format, 0 for no text */
	public static long timeToLong(String time, String format) throws ParseException {
		if (time == null) {
			return 0;
		}
		// The parser is lenient by default and reads only a matching prefix, so an out-of-range
		// month rolls over and trailing text is ignored instead of failing.
		return new SimpleDateFormat(format, Locale.getDefault()).parse(time).getTime();
	}

	public static String timeStamp2Date(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	/** the day of the time, "yyyy-MM-dd" */
	public static String getDate(long time) {
		return timeStamp2Date(time, FORMAT_DATE);
	}

	/** the day label of the group files sent on the day of the time */
	public static String getGroupFileTimeShow(long time) {
		return getDate(time);
	}

	/** a valid day written "yyyy-MM-dd" */
	public static boolean isDate(String text) {
		// The pattern rejects forms the parser would accept, such as single-digit months; strict
		// parsing then rejects impossible days such as month 13 or day 32.
		if (text == null || !text.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE, Locale.getDefault());
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean isToday(long time) {
		// Comparing the formatted days ties the check to the device's calendar day.
		return getDate(time).equals(getDate(System.currentTimeMillis()));
	}

	public static boolean isInCurrentYear(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}

	/** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm" */
	public static String importantMsgTime(long time) {
		if (isToday(time)) {
			return timeStamp2Date(time, "HH:mm");
		}
		if (isInCurrentYear(time)) {
			return timeStamp2Date(time, "MM-dd HH:mm");
		}
		return timeStamp2Date(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * How long ago a moment was released: "刚刚" within a minute, then minutes and hours on the
	 * same day, then its date and time.
	 */
	public static String timeLogic(long time) {
		long ago = System.currentTimeMillis() - time;
		// A time in the future gives a negative difference, which also falls into this first
		// branch.
		if (ago < MINUTE) {
			return "刚刚";
		}
		if (ago < HOUR) {
			// Whole minutes, rounded down: 150 seconds ago gives "2分钟前".
			return ago / MINUTE + "分钟前";
		}
		// Past an hour, the hour count is used only on the same calendar day: 90 minutes ago gives
		// 1, but the same gap across midnight falls through to the "MM-dd HH:mm" form.
		if (isToday(time)) {
			return ago / HOUR + "小时前";
		}
		return importantMsgTime(time);
	}
}
