/*
 * Fronts bluetooth control behind a ToggleController chosen in the constructor. The constructor
 * tries the reflective controller over the bluetooth system service first, falls back to the
 * adapter-based one, and leaves no controller if both throw. The chosen controller fills the
 * shared static STATE_* values, so those numbers mean something only once an instance exists, for
 * example through getInstance.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.provider.Settings;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * File name:BluetoothMode.java Description: controls bluetooth mode.
 * 
 */
public final class BluetoothMode {
	static BluetoothMode instance = null;

	public static BluetoothMode getInstance() {
		if (instance == null) {
			instance = new BluetoothMode();
		}
		return instance;
	}

	public static void openSettings() {
		Intent settings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BatteryApplication.app.startActivity(settings);
	}

	public final ItemGroup buildSettingsEntry(boolean newTask) {
		Intent settings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		if (newTask)
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();

		intents.add(settings);
		return new ItemGroup(intents, this.getClass().getName());
	}

	private ToggleController controller;
	public static int STATE_UNKNOWN;
	public static int STATE_OFF;
	public static int STATE_ON;
	public static int STATE_TURNING_ON;
	public static int STATE_TURNING_OFF;

	private final String tag = "BluetoothMode";

	public BluetoothMode() {

		try {
			// The reflective controller writes the STATE_* values only after all three of its
			// method lookups succeed. So when it throws, the fallback is the one that sets them.
			controller = new ReflectiveBluetoothController(this);
		} catch (Exception e) {
			// fall back to the standard adapter based controller
			try {
				controller = new StandardBluetoothController(this);
			} catch (Exception e2) {
				// bluetooth not present
				controller = null;
			}

		}
	}

	public final void setEnabled(boolean state, boolean showSetting) {
		// Without a controller the request is dropped, and callers can check hasController first.
		if (null != controller)
			controller.setState(state, showSetting);
	}

	public final int getState() {
		return (controller != null) ? controller.getState()
				: BluetoothMode.STATE_UNKNOWN;
	}

	public final boolean hasController() {
		return controller != null;
	}
}
