/*
 * Reads and writes the accelerometer auto-rotation flag in Settings.System, stored as 1 for on and
 * 0 for off, and builds a launcher entry that points at the display settings screen.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.provider.Settings;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Rotation Controller: reads and writes the accelerometer based auto rotation
 * setting.
 */
public final class AutoRotationMode {

	static AutoRotationMode instance = null;

	public static AutoRotationMode getInstance() {
		if (instance == null) {
			instance = new AutoRotationMode();
		}
		return instance;
	}

	/**
	 * Enables or disables auto rotation.
	 * 
	 */
	public static void setAutoRotation(boolean enabled) {
		Settings.System.putInt(BatteryApplication.app.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
	}

	/**
	 * Retrieves the rotation state.
	 */
	public static boolean isAutoRotation() {
		boolean automatic = false;
		try {
			// Only the stored value 1 counts as automatic rotation, and any other number reads as
			// off. A missing setting throws SettingNotFoundException, which the catch also maps to
			// off.
			automatic = Settings.System.getInt(BatteryApplication.app
					.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (Settings.SettingNotFoundException e) {
			automatic = false;
		}
		if (!automatic) {
			return false;
		} else {
			return true;
		}
	}

	public final ItemGroup buildSettingsEntry(boolean newTask) {
		Intent settings = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		if (newTask)
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();

		intents.add(settings);
		return new ItemGroup(intents, this.getClass().getName());
	}
}
