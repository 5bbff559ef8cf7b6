/*
 * Provides calendar arithmetic for laying out a month: leap-year test, month length, and the
 * weekday of a month's first day. The two int fields keep the last result of their methods, so one
 * instance carries state between calls.
 */
package com.garbenor.gocom.improtocol;

import java.util.Calendar;

public class SpecialCalendar {	
	
	
	private int	daysOfMonth	= 0;  //某月的总天数
	private int	dayOfWeek	= 0;   //具体某一天是星期几
	
	
	// 判断是否为闰年
	public boolean isLeapYear( int year )
	{
			
			// Gregorian rule: 2000 passes here, 1900 fails both tests, and 2024 passes the second
			// test.
			if (year % 100 == 0 && year % 400 == 0)
			{
					return true;
			}
			else
			{
					if ((year % 100 != 0) && year % 4 == 0)
					{
							return true;
					}
			}
			
			return false;
	}
	
	
	// 得到某月的天数
	public int getDaysOfMonth( boolean isLeapyear, int month )
	{
			
			// Months are 1 to 12. For any other value no case matches, so the value from the
			// previous call (initially 0) is returned.
			switch (month)
			{
			
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
				{
						daysOfMonth = 31;
						break;
				}
				case 2:
				{
						if (isLeapyear)
						{
								daysOfMonth = 29;
						}
						else
						{
								daysOfMonth = 28;
						}
						break;
				}
				case 4:
				case 6:
				case 9:
				case 11:
				{
						daysOfMonth = 30;
						break;
				}
			}
			
			return daysOfMonth;
	}
	
	
	// 指定某年中的某月的第一天是星期几
	public int getWeekdayOfMonth( int year, int month )
	{
			Calendar c = Calendar.getInstance();
			
			// Calendar months start at 0, so month 3 is passed as 2; the day is fixed to the 1st.
			c.set(year, month - 1, 1);
			
			// Calendar.SUNDAY = 1 星期天
			dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			
			return dayOfWeek;
	}
}
