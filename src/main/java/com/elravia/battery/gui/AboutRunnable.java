/*
 * Posts message code 2 to the about activity's handler through HandlerUtils.sendMessage each time
 * it runs.
 */
package com.elravia.battery.gui;

import com.common.util.HandlerUtils;

final class AboutRunnable implements Runnable {
	final AboutActivity activity;

	AboutRunnable(AboutActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		HandlerUtils.sendMessage(activity.handler, 2);
	}
}
