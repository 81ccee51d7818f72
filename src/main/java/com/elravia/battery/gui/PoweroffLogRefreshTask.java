package com.elravia.battery.gui;

final class PoweroffLogRefreshTask implements Runnable {

	final PoweroffLogActivity activity;
	
	PoweroffLogRefreshTask(final PoweroffLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Runs access$400 once. Unlike the refresh tasks, it does not reschedule itself.
		PoweroffLogActivity.access$400(activity);
	}
}
