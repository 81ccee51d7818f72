/*
 * Sends what code 1 to the activity's handler through HandlerUtils, so the action happens when
 * that handler processes it.
 */
package com.elravia.battery.gui;

import com.common.util.HandlerUtils;

final class OptimizeStartTask implements Runnable {

	final OptimizeActivity activity;
	
	OptimizeStartTask(final OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		HandlerUtils.sendMessage(activity.handler, 1);
	}
}
