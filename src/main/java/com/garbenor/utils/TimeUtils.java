/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat, in the default
 * locale and time zone. date2TimeStamp returns the milliseconds as a string, or "" when parsing
 * fails. getDateToString formats milliseconds with the given pattern.
 */
package com.garbenor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
  public static String date2TimeStamp(String date, String format) {
	      try {
	             SimpleDateFormat sdf = new SimpleDateFormat(format);
	               return String.valueOf(sdf.parse(date).getTime());
	          } catch (Exception e) {
	              e.printStackTrace();
	           }
	          return "";
	 }
	
	 public static   String getDateToString(long time,String pattern) {
		    Date d = new Date(time);    
		    SimpleDateFormat sf = new SimpleDateFormat(pattern);    
		    return sf.format(d);
	 }
	
}
