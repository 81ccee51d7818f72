/*
 * Polls battery status once, then reposts the activity's updateRunnable on its handler to run ten
 * seconds later.
 */
package com.elravia.battery.gui;

final class LogInfoRefreshTask implements Runnable {

	final LogInfoActivity activity;
	
	LogInfoRefreshTask(final LogInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.pollBatteryStatus();
		activity.handler.postDelayed(activity.updateRunnable, 10000L);
	}
}
