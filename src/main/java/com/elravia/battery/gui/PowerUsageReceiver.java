/*
 * Refreshes one control of the activity's statusMonitor for each broadcast action: Wi-Fi state
 * goes to the main control, Bluetooth state to the backup control, and hotspot state to the extra
 * control. The UPDATE_GPS and UPDATE_SYNC actions go to the right and aux controls. Any other
 * action does nothing.
 */
package com.elravia.battery.gui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class PowerUsageReceiver extends BroadcastReceiver {

	final PowerUsageDetailActivity activity;
	
	PowerUsageReceiver(final PowerUsageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// Each control getter may return null, and a missing control is then skipped.
			if (activity.statusMonitor.getMainControl() != null) {
				activity.statusMonitor.getMainControl().refresh();
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			if (activity.statusMonitor.getBackupControl() != null) {
				activity.statusMonitor.getBackupControl().refresh();
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (activity.statusMonitor.getExtraControl() != null) {
				activity.statusMonitor.getExtraControl().refresh();
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (activity.statusMonitor.getRightControl() != null) {
				activity.statusMonitor.getRightControl().refresh();
			}
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
			if (activity.statusMonitor.getAuxControl() != null) {
				activity.statusMonitor.getAuxControl().refresh();
			}
		}
	}
}
