/*
 * Broadcast receiver that, on each battery change, refreshes the CPU frequency through BatteryExec
 * and passes it with the intent's voltage and temperature to the activity's updateGraphs.
 */
package com.elravia.battery.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.elravia.battery.BatteryExec;

/**
 * Adds the voltage and temperature of each battery broadcast, with the current CPU frequency, to
 * LogInfoActivity's graphs.
 */
final class LogInfoBatteryReceiver extends BroadcastReceiver {

	final LogInfoActivity activity;

	LogInfoBatteryReceiver(final LogInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			// Reading first keeps getLastScalingCurFreq current; missing extras arrive as 0.
			BatteryExec.getInstance().scalingCurFreq();
			activity.updateGraphs(BatteryExec.getInstance().getLastScalingCurFreq(),
					intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
					intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
		}
	}
}
