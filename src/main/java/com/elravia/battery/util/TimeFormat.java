/*
 * Builds localized display strings from string resources in the given Context. formatDuration
 * splits a millisecond count into days, hours, minutes and seconds, printing every unit below the
 * largest one reached. formatDateWithWeekday formats a date as year-month-day followed by the
 * localized weekday name.
 */
package com.elravia.battery.util;

import android.content.Context;

import com.elravia.battery.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeFormat {

	private static final Object lock = new Object();

	/**
	 * 字符的缓存
	 */
	private static char[] buffer = new char[24];

	/**
	 * 返回时间字符串
	 * 
	 * @param context
	 * @param millis 毫秒数
	 * @return
	 */
	public static String formatDuration(final Context context, double millis) {
		StringBuilder sb = new StringBuilder();
		// Milliseconds are floored to whole seconds, and the largest unit reached chooses the
		// branch, with smaller units printed even when zero. For example, 90061000 ms is 90061 s,
		// which gives 1 day, 1 hour, 1 minute, 1 second, and 3600000 ms gives 1 hour, 0 minutes, 0
		// seconds. Negative input lands in the seconds-only branch.
		int seconds = (int) Math.floor((millis / 1000.0));
		if (seconds >= 3600 * 24) {
			int day = seconds / (3600 * 24);
			int hour = (seconds - day * 3600 * 24) / 3600;
			int minutes = (seconds - day * 3600 * 24 - hour * 3600) / 60;
			int second = (seconds - day * 3600 * 24 - hour * 3600) - minutes * 60;
			sb.append(day);
			sb.append(context.getString(R.string.days));
			sb.append(" ");
			sb.append(hour);
			sb.append(context.getString(R.string.hours));
			sb.append(" ");
			sb.append(minutes);
			sb.append(context.getString(R.string.minutes));
			sb.append(" ");
			sb.append(second);
			sb.append(context.getString(R.string.seconds));
		} else if (seconds >= 3600) {
			int hour = seconds / 3600;
			int minutes = (seconds - hour * 3600) / 60;
			int second = (seconds - hour * 3600) - minutes * 60;
			sb.append(hour);
			sb.append(context.getString(R.string.hours));
			sb.append(" ");
			sb.append(minutes);
			sb.append(context.getString(R.string.minutes));
			sb.append(" ");
			sb.append(second);
			sb.append(context.getString(R.string.seconds));
		} else if (seconds >= 60) {
			int minutes = (seconds) / 60;
			int second = seconds - minutes * 60;
			sb.append(minutes);
			sb.append(context.getString(R.string.minutes));
			sb.append(" ");
			sb.append(second);
			sb.append(context.getString(R.string.seconds));
		} else {
			sb.append(seconds);
			sb.append(context.getString(R.string.seconds));
		}
		return sb.toString();
	}

	/**
	 * 将星期数转换成合适格式
	 * 
	 * @param context
	 * @param date
	 * @return
	 */
	public static String formatDateWithWeekday(final Context context, Date date) {
		String[] weekDays = { context.getString(R.string.sunday),
				context.getString(R.string.monday),
				context.getString(R.string.tuesday),
				context.getString(R.string.wednesday),
				context.getString(R.string.thursday),
				context.getString(R.string.friday),
				context.getString(R.string.saturday) };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
		// array that starts with Sunday. A null date makes setTime throw before the try is
		// reached.
		int weekday = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;
		if (weekday < 0) {
			weekday = 0;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If date formatting throws, the weekday name alone is returned.
			return String.format("%s %s", dateFormat.format(date), weekDays[weekday]);
		} catch (Exception e) {
			e.printStackTrace();
			return weekDays[weekday];
		}
	}

}
