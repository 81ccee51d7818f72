/*
 * Controls bluetooth through the default BluetoothAdapter and maps BluetoothMode's state numbers
 * onto the adapter's own constants. Turning bluetooth on enables the adapter and then opens the
 * system discoverability request. Turning it off only disables the adapter.
 */
package com.elravia.battery.modes;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemProperties;

import com.elravia.battery.BatteryApplication;

public final class StandardBluetoothController implements ToggleController {
	final BluetoothMode owner;
	private BluetoothAdapter adapter;

	public StandardBluetoothController(BluetoothMode owner) {
		this.owner = owner;
		adapter = BluetoothAdapter.getDefaultAdapter();

		if (null == adapter) {
			// BluetoothMode catches this and records that no controller is available.
			throw new UnsupportedOperationException(
					"No default bluetooth adapter");
		}

		// After these assignments the owner's STATE_* values equal what adapter.getState returns,
		// so results can be compared against them directly.
		owner.STATE_UNKNOWN = -1;
		owner.STATE_OFF = BluetoothAdapter.STATE_OFF;
		owner.STATE_ON = BluetoothAdapter.STATE_ON;
		owner.STATE_TURNING_ON = BluetoothAdapter.STATE_TURNING_ON;
		owner.STATE_TURNING_OFF = BluetoothAdapter.STATE_TURNING_OFF;
	}

	@Override
	public final int getState() {
		return adapter.getState();
	}

	@Override
	public final void setState(boolean on, boolean showSetting) {
		if (on) {
			adapter.enable();

			// enabling bluetooth doesn't automatically make it discoverable:
			int timeout_s = SystemProperties.getInt(
					"debug.bt.discoverable_time", -1);
			// A missing property yields -1, and negative values become 0. The value is used only
			// when showSetting is false.
			if (timeout_s < 0)
				timeout_s = 0;
			if (showSetting) {
				Intent closeDialog = new Intent(
						"android.intent.action.END_SERVICE_DIALOG");
				BatteryApplication.app.sendBroadcast(closeDialog);
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(
						BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
				discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BatteryApplication.app.startActivity(discoverableIntent);
			} else {
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(
						BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
						timeout_s);
				discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BatteryApplication.app.startActivity(discoverableIntent);
			}
		} else {
			adapter.disable();
		}
	}
}
