/*
 * Keeps AdvancedActivity's charge text current. On each battery broadcast it works out the
 * percent, optionally swaps in the system reading, stores the status and rewrites
 * batteryStatusText; a WIPE_BATTERY broadcast refreshes the wipe views instead.
 */
package com.elravia.battery.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;
import com.elravia.battery.util.BatteryHelper;

final class AdvancedBatteryReceiver extends BroadcastReceiver {
	final AdvancedActivity activity;

	AdvancedBatteryReceiver(AdvancedActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
			// The scale is kept in a static, shared by every AdvancedActivity.
			AdvancedActivity.batteryScale = intent.getIntExtra("scale", 100);
			// Percent is level * 100 / scale. For example, level 45 of scale 50 gives 90. Scale
			// defaults to 100.
			activity.batteryPercent = intent.getIntExtra("level", 0) * 100
					/ AdvancedActivity.batteryScale;
			// With onePercent set, a non-negative system reading replaces the intent value,
			// capped at 100.
			if (BatteryConstants.onePercent) {
				int percent = BatteryHelper.readSysValue();
				// A negative reading means none was available, so the intent value stays.
				if (percent >= 0) {
					activity.batteryPercent = (percent > 100) ? 100 : percent;
				}
			}
			// Status defaults to 1 when the extra is missing.
			activity.lastBatteryStatus = intent.getIntExtra("status", 1);
			// Shows the current_charge text followed directly by the percent and a percent sign,
			// e.g. 90%.
			activity.batteryStatusText.setText(String.format(
					"%s%s",
					new Object[] {
							activity.getString(R.string.current_charge),
							new StringBuilder(String.valueOf(activity.batteryPercent))
									.append("%").toString() }));
		} else if ("android.intent.action.WIPE_BATTERY".equals(action)) {
			activity.updateWipeViews();
		}
	}
}
