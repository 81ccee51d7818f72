/*
 * Maps system state broadcasts onto the switch manager's controls. Wi-Fi state goes to the main
 * control, Bluetooth adapter state to the backup control, and Wi-Fi hotspot state to the extra
 * control. The GPS update action goes to the right control and the sync update action to the aux
 * control. For a matched action, a non-null control is refreshed and its model's settings row
 * redrawn through refreshSettingRow. A null control or any other action does nothing.
 */
package com.elravia.battery.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SwitchStateReceiver extends BroadcastReceiver {
	private String action;
	final SwitchActivity activity;

	SwitchStateReceiver(SwitchActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		// The action field is overwritten on every broadcast.
		this.action = intent.getAction();
		// Calling equals on the literal means a null action matches no branch and throws nothing.
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(this.action)) {
			if (this.activity.switchManager.getMainControl() != null) {
				this.activity.switchManager.getMainControl().refresh();
				this.activity.refreshSettingRow(activity.switchManager.getMainControl().getModel());
			}
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED"
				.equals(this.action)) {
			if (this.activity.switchManager.getBackupControl() != null) {
				this.activity.switchManager.getBackupControl().refresh();
				this.activity.refreshSettingRow(activity.switchManager.getBackupControl().getModel());
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED"
				.equals(this.action)) {
			if (this.activity.switchManager.getExtraControl() != null) {
				this.activity.switchManager.getExtraControl().refresh();
				this.activity.refreshSettingRow(activity.switchManager.getExtraControl().getModel());
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(this.action)) {
			if (this.activity.switchManager.getRightControl() != null) {
				this.activity.switchManager.getRightControl().refresh();
				this.activity.refreshSettingRow(activity.switchManager.getRightControl().getModel());
			}
		} else if (("android.intent.action.UPDATE_SYNC".equals(this.action))
				&& (this.activity.switchManager.getAuxControl() != null)) {
			// Unlike the other branches, the row is redrawn before the control refreshes.
			this.activity.refreshSettingRow(activity.switchManager.getAuxControl().getModel());
			this.activity.switchManager.getAuxControl().refresh();
		}
	}
}
