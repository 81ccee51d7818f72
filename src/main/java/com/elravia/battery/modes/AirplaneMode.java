/*
 * Reads and flips the system airplane-mode flag and builds a launcher entry for the airplane-mode
 * settings screen. toggle reads the current state through isEnabled and writes the inverse into
 * Settings.System. It then broadcasts the airplane-mode action with that new state, so listeners
 * learn of the change. buildSettingsEntry wraps one settings intent in an ItemGroup keyed by this
 * class name.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * File name:AirplaneMode.java Description: controls airplane mode.
 * 
 */
public final class AirplaneMode {

	static AirplaneMode instance = null;

	public static AirplaneMode getInstance() {
		if (instance == null) {
			instance = new AirplaneMode();
		}
		return instance;
	}

	public static void toggle() {
		// The state is read only once, before the write, so the stored value and the broadcast
		// "state" extra carry the same inverted value.
		boolean isEnabled = isEnabled();
		Settings.System.putInt(BatteryApplication.app.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, !isEnabled ? 1 : 0);

		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		intent.putExtra("state", !isEnabled);
		BatteryApplication.app.sendBroadcast(intent);
	}

	public final ItemGroup buildSettingsEntry(boolean newTask) {
		Intent settings = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		if (newTask)
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();

		intents.add(settings);
		return new ItemGroup(intents, this.getClass().getName());
	}

	public static boolean isEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// A missing value counts as off through the default 0, on either branch.
			return (Settings.System
					.getInt(BatteryApplication.app.getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, 0) == 1);

		} else {
			// deprecated
			return (Settings.System
					.getInt(BatteryApplication.app.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0) == 1);
		}
	}
}
