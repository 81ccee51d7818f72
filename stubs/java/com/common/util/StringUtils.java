// Stand-in for the outside library class com.common.util.StringUtils (not in the tree; written from its call sites).
package com.common.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** true for null or "". */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** true for null, "" or whitespace only. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
