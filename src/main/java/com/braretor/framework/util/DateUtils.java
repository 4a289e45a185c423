/*
 * Helpers for a calendar screen: they format and parse dates with shared patterns, step a year and
 * month forward or back, and build a row of weekday header entries. getNextMonth relies on the
 * private getCalendar to turn a 1-based month into a Calendar.
 */
package com.braretor.framework.util;

import com.braretor.framework.common.model.DayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

	/**
	 * Chinese weekday labels, Sunday first, which getWeekList turns into header cells in this
	 * order.
	 */
	public static String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public static SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static SimpleDateFormat sdf_time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static String FLAG_PREV = "prev";

	public static String FLAG_NEXT = "next";

	public static String FLAG_CURRENT = "current";

	public static String getDateString(Date date) {
		if (date != null) {
			return sdf.format(date);
		} else {
			return "";
		}
	}

	/**
	 * Chooses the pattern by separator: a string with "-" uses sdf, one with "/" uses
	 * year/month/day with slashes, and any other string returns null. A null argument throws
	 * NullPointerException before any parsing.
	 */
	public static Date getDate(String date) throws Exception {
		Date rst = null;
		if (date.contains("-")) {
			rst = sdf.parse(date);
		} else if (date.contains("/")) {
			SimpleDateFormat sdf_tmp = new SimpleDateFormat("yyyy/MM/dd");
			rst = sdf_tmp.parse(date);
		}
		return rst;
	}

	public static String getDateTimeString(long time) {
		return getDateTimeString(time, sdf_time);
	}

	public static String getDateTimeString(long time, SimpleDateFormat sdf) {
		Date d = new Date(time);
		return sdf.format(d);
	}

	/**
	 * Only FLAG_CURRENT keeps the month; FLAG_NEXT adds one, and any other flag, null included,
	 * goes back one. Month 12 with FLAG_NEXT rolls to month 1 of year + 1. The result is {year,
	 * 1-based month}.
	 */
	public static int[] getNextMonth(int year, int month, String flag) {
		Calendar c = getCalendar(year, month);
		if (!FLAG_CURRENT.equals(flag)) {
			c.add(Calendar.MONTH, FLAG_NEXT.equals(flag) ? 1 : -1);
		}
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1 };
	}

	/**
	 * Yields seven entries, one per label in weeks, each built with the same fixed flags.
	 */
	public static List<DayInfo> getWeekList() {
		List<DayInfo> dayList = new ArrayList<DayInfo>();
		for (String week : weeks) {
			DayInfo data = new DayInfo(week, "", true, false, false);
			dayList.add(data);
		}
		return dayList;
	}

	/**
	 * Converts the 1-based month to the 0-based Calendar.MONTH. The day is the 1st, so no month
	 * overflows into the next; the time of day stays that of now.
	 */
	private static Calendar getCalendar(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c;
	}
}
