// Stand-in for the outside library class com.common.util.TextUtil (not in the tree; written from its call sites).
package com.common.util;

public final class TextUtil {

	private TextUtil() {
	}

	public static boolean isEmpty(String value) {
		return StringUtils.isEmpty(value);
	}
}
