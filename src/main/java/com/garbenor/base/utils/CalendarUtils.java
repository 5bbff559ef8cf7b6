/*
 * Formats the current time, in the device's default locale and time zone, as a name made of
 * digits, dashes and one underscore.
 */
package com.garbenor.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

	/** the clock time now, fit for a file name: "yyyy-MM-dd_HH-mm-ss" */
	public static String clockTimeOfCurrentMillis() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
	}
}
