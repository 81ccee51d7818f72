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
		// Each action refreshes only its matching statusMonitor listener. A null listener is
		// skipped and unknown actions are ignored.
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			if (activity.statusMonitor.getWifiListener() != null) {
				activity.statusMonitor.getWifiListener().update();
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			if (activity.statusMonitor.getBluetoothListener() != null) {
				activity.statusMonitor.getBluetoothListener().update();
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (activity.statusMonitor.getWifiApListener() != null) {
				activity.statusMonitor.getWifiApListener().update();
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (activity.statusMonitor.getGpsListener() != null) {
				activity.statusMonitor.getGpsListener().update();
			}
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
			if (activity.statusMonitor.getSyncListener() != null) {
				activity.statusMonitor.getSyncListener().update();
			}
		}
	}
}
