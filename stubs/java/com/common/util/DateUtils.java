// Stand-in for the outside library class com.common.util.DateUtils (not in the tree; written from its call sites).
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private DateUtils() {
	}

	/** Whole days from the second date to the first; positive when the first date is later. */
	public static long daysBetween(Date later, Date earlier) {
		return (later.getTime() - earlier.getTime()) / DAY_MILLIS;
	}

	/** Date and time, for log lines. */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/** Date and time for display. */
	public static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}
}
