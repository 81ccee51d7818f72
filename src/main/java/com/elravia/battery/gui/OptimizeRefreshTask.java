/*
 * Updates the battery info at once, then reposts the activity's refreshRunnable on its handler to
 * run ten seconds later.
 */
package com.elravia.battery.gui;

final class OptimizeRefreshTask implements Runnable {

	final OptimizeActivity activity;
	
	OptimizeRefreshTask(final OptimizeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		OptimizeActivity.updateBatteryInfo(activity);
		activity.handler.postDelayed(activity.refreshRunnable, 10000);
	}
}
