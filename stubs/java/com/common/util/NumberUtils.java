// Stand-in for the outside library class com.common.util.NumberUtils (not in the tree; written from its call sites).
package com.common.util;

import android.content.Context;
import android.content.Intent;

import java.text.NumberFormat;

public final class NumberUtils {

	private NumberUtils() {
	}

	private static String format(double value, int fractionDigits) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(fractionDigits);
		format.setGroupingUsed(false);
		return format.format(value);
	}

	/** A value already on the 0..100 scale, at most two fraction digits. */
	public static String format(double value) {
		return format(value, 2);
	}

	public static String formatPercent(double percent) {
		return format(percent, 2);
	}

	public static String formatLevel(int level) {
		return Integer.toString(level);
	}

	public static String formatDecimal(double value) {
		return format(value, 2);
	}

	/** Starts the first of the intents that starts; failures are swallowed. */
	public static void startActivity(Context context, Intent... intents) {
		for (Intent intent : intents) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			} catch (Exception e) {
			}
		}
	}
}
