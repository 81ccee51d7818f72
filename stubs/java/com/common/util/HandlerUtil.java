// Stand-in for the outside library class com.common.util.HandlerUtil (not in the tree; written from its call sites).
package com.common.util;

import android.os.Handler;

public final class HandlerUtil {

	private HandlerUtil() {
	}

	public static void sendMessage(Handler handler, int what) {
		HandlerUtils.sendMessage(handler, what);
	}
}
