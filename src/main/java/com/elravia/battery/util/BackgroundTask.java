/*
 * Runnable that launches the home intent from any context and reports a failed launch to its
 * handler instead of throwing.
 */
package com.elravia.battery.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.common.util.HandlerUtils;

/**
 * Brings the home screen to the front. When no home screen can be started, message 3
 * ("can_not_run_this_app") goes to the handler.
 */
final class BackgroundTask implements Runnable {
	private final Context context;
	private final Handler handler;

	BackgroundTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public final void run() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// A new task flag is required as the context may not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any exception, not only a missing home screen, sends the message.
			HandlerUtils.sendMessage(handler, 3);
		}
	}
}
