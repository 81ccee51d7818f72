// Stand-in for the outside library class com.lib.util.StringUtils (not in the tree; written from its call sites).
package com.lib.util;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String value) {
		return com.common.util.StringUtils.isEmpty(value);
	}
}
