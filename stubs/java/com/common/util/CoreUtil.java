// Stand-in for the outside library class com.common.util.CoreUtil (not in the tree; written from its call sites).
package com.common.util;

import android.os.Build;

public final class CoreUtil {

	private CoreUtil() {
	}

	/** KitKat (API 19) and later. */
	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= 19;
	}
}
