/*
 * Starts BatteryService from a background thread with an extra flagging a mode change and another
 * carrying the chosen mode id.
 */
package com.elravia.battery.gui;

import android.content.Intent;

import com.elravia.battery.service.BatteryService;

final class ChangeModeServiceThread extends Thread {
	
	final OptimizeActivity activity;
	
	ChangeModeServiceThread(final OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Intent batteryIntent = new Intent(activity.getBaseContext(),
				BatteryService.class);
		batteryIntent.putExtra("android.intent.extra.CHANGE_MODE", true);
		// selectedModeId is read when the thread runs, not when it is constructed.
		batteryIntent.putExtra("android.intent.extra.MODE_TYPE",
				activity.selectedModeId);
		activity.startService(batteryIntent);
	}
}
