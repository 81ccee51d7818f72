/*
 * Does no work itself; it schedules the activity's slowRefreshRunnable on its handler to run sixty
 * seconds later.
 */
package com.elravia.battery.gui;

final class OptimizeDelayedTask implements Runnable {

	final OptimizeActivity activity;
	
	OptimizeDelayedTask(final OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.postDelayed(activity.slowRefreshRunnable, 60000);
	}
}
