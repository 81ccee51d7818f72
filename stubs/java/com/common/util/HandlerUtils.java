// Stand-in for the outside library class com.common.util.HandlerUtils (not in the tree; written from its call sites).
package com.common.util;

import android.os.Handler;
import android.os.Message;

public final class HandlerUtils {

	/** The message code send() posts; control.StatusHandler acts on it. */
	private static final int EXIT_CODE_MESSAGE = 2;

	private HandlerUtils() {
	}

	/** Posts an empty message with the given code. */
	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** Posts a message with the value in arg1. */
	public static void sendMessage(Handler handler, int what, int arg) {
		if (handler != null) {
			Message message = handler.obtainMessage(what);
			message.arg1 = arg;
			handler.sendMessage(message);
		}
	}

	/** Posts a message with the object in obj. */
	public static void sendMessage(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	public static void sendMessageWithArg(Handler handler, int what, int arg) {
		sendMessage(handler, what, arg);
	}

	/** Posts a process exit code: what 2, obj the code as an Integer. */
	public static void send(Handler handler, int exitCode) {
		sendMessage(handler, EXIT_CODE_MESSAGE, Integer.valueOf(exitCode));
	}
}
