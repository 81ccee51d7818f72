package com.elravia.battery.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps each switch row in step with system state broadcasts. A switch that is null is ignored.
 */
final class SwitchStateReceiver extends BroadcastReceiver {
	private String action;
	final SwitchActivity activity;

	SwitchStateReceiver(SwitchActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		// The action is kept in a field, so it still holds the last broadcast's action between
		// calls.
		this.action = intent.getAction();
		// Each switch's state is updated before its row is redrawn.
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(this.action)) {
			if (this.activity.switchManager.getWifiSwitch() != null) {
				this.activity.switchManager.getWifiSwitch().updateState();
				this.activity.refreshSettingRow(activity.switchManager.getWifiSwitch().getSetting());
			}
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED"
				.equals(this.action)) {
			if (this.activity.switchManager.getBluetoothSwitch() != null) {
				this.activity.switchManager.getBluetoothSwitch().updateState();
				this.activity.refreshSettingRow(activity.switchManager.getBluetoothSwitch().getSetting());
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED"
				.equals(this.action)) {
			if (this.activity.switchManager.getWifiApSwitch() != null) {
				this.activity.switchManager.getWifiApSwitch().updateState();
				this.activity.refreshSettingRow(activity.switchManager.getWifiApSwitch().getSetting());
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(this.action)) {
			if (this.activity.switchManager.getGpsSwitch() != null) {
				this.activity.switchManager.getGpsSwitch().updateState();
				this.activity.refreshSettingRow(activity.switchManager.getGpsSwitch().getSetting());
			}
		} else if (("android.intent.action.UPDATE_SYNC".equals(this.action))
				&& (this.activity.switchManager.getSyncSwitch() != null)) {
			this.activity.refreshSettingRow(activity.switchManager.getSyncSwitch().getSetting());
			this.activity.switchManager.getSyncSwitch().updateState();
		}
	}
}
