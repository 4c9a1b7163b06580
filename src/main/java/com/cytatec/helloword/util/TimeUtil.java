package com.cytatec.helloword.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day arithmetic in the device's default time zone.
 */
public class TimeUtil {
	private static final long MILLIS_PER_DAY = 86400000L;

	/**
	 * The time of day of the given date, placed on today's date.
	 */
	public static Date setDateToNow(Date date) {
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		now.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		now.set(Calendar.SECOND, time.get(Calendar.SECOND));
		now.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
		return now.getTime();
	}

	/**
	 * Whole days from the first date to the second; negative when the second is earlier.
	 */
	public static int daysBetween(Date start, Date end) {
		return (int) ((localMillis(end) - localMillis(start)) / MILLIS_PER_DAY);
	}

	/**
	 * Compares calendar days only, so the whole first and last days of the leave count.
	 */
	public static boolean isDayBetweenLeaveDate(Date day, Date startDate, Date endDate) {
		long d = localDay(day);
		return d >= localDay(startDate) && d <= localDay(endDate);
	}

	private static long localMillis(Date date) {
		long millis = date.getTime();
		return millis + TimeZone.getDefault().getOffset(millis);
	}

	private static long localDay(Date date) {
		return localMillis(date) / MILLIS_PER_DAY;
	}

}
