package com.elravia.battery.gui;

final class PoweroffLogRefreshTask implements Runnable {

	final PoweroffLogActivity activity;
	
	PoweroffLogRefreshTask(final PoweroffLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Runs loadLogs once. Unlike the refresh tasks, it does not reschedule itself.
		activity.loadLogs();
	}
}
