/*
 * Starts BatteryService from a background thread with a plain intent; unlike
 * ChangeModeServiceThread, it adds no mode extras.
 */
package com.elravia.battery.gui;

import android.content.Intent;

import com.elravia.battery.service.BatteryService;

final class StartBatteryServiceThread extends Thread {

	final OptimizeActivity activity;
	
	StartBatteryServiceThread(final OptimizeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Intent batteryIntent = new Intent(activity.getBaseContext(),
				BatteryService.class);
		activity.startService(batteryIntent);
	}
}
