/*
 * Reads and writes screen brightness and its auto mode through Settings.System, converts between
 * percent and raw brightness, and builds a launcher entry for display settings. The static
 * MIN_BRIGHTNESS and BRIGHTNESS_RANGE drive both conversions. The constructor may replace them
 * with a dim level read by reflection, so any conversion done before the first instance exists
 * uses the defaults, 20 and 235.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * File name:BrightnessMode.java Description: controls brightness mode.
 * 
 */
public final class BrightnessMode {

	public static int DIM_BRIGHTNESS = 20;
	public static int FULL_BRIGHTNESS = 255;
	public static int PEAK_BRIGHTNESS = FULL_BRIGHTNESS;
	public static int MIN_BRIGHTNESS = 20;
	/**
	 * Computed at class load as 255 - 20 = 235. The constructor recomputes it whenever it replaces
	 * MIN_BRIGHTNESS.
	 */
	private static int BRIGHTNESS_RANGE = PEAK_BRIGHTNESS - MIN_BRIGHTNESS;
	private final String tag = "BrightnessMode";

	public static void setBrightness(int brightness) {
		Uri brightnessUri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);

		Settings.System.putInt(BatteryApplication.app.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);

		// Notifying the brightness URI tells any observers registered on that setting about the
		// new value, right after the write.
		BatteryApplication.app.getContentResolver().notifyChange(brightnessUri,
				null);
	}

	public static void setAutoBrightness(boolean enabled) {
		Settings.System.putInt(BatteryApplication.app.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, enabled ? 1 : 0);
	}

	public static boolean isAutoBrightness() {
		boolean automatic = false;
		try {
			automatic = Settings.System.getInt(BatteryApplication.app
					.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == 1;
		} catch (Settings.SettingNotFoundException e) {

			e.printStackTrace();
		}
		return automatic;
	}

	private PowerManager powerManager;
	private Field dimField;
	private Method backlightSetter;

	public final int getBrightness() {
		try {
			// The setting is read only when the PowerManager was obtained. Otherwise, or if the
			// read throws, 0 is returned.
			if (null != powerManager) {
				return Settings.System
						.getInt(BatteryApplication.app.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS);
			}

		} catch (Exception e) {
		}
		return 0;
	}

	public static int percentToBrightness(int percent) {
		// Maps 0..100 onto MIN_BRIGHTNESS..PEAK_BRIGHTNESS with integer division. With the
		// defaults, 50 percent gives 20 + 235 * 50 / 100 = 137.
		return MIN_BRIGHTNESS + BRIGHTNESS_RANGE * percent / 100;
	}

	public static int brightnessToPercent(int brightness) {
		// Inverse of percentToBrightness, with truncation. For example, 137 gives (137 - 20) * 100
		// / 235 = 49, so a round trip can lose one percent.
		return (brightness - MIN_BRIGHTNESS) * 100 / BRIGHTNESS_RANGE;
	}

	public BrightnessMode() {
		powerManager = (PowerManager) BatteryApplication.app
				.getSystemService(Context.POWER_SERVICE);
		try {
			backlightSetter = powerManager.getClass().getMethod(
					"setBacklightBrightness", new Class[] { int.class });
		} catch (Exception e) {
			backlightSetter = null;
			Log.e(tag, tag, e);
		}
		try {
			// read the dim level from the hidden android.os.Power class
			Class<?> powerClass = Class.forName("android.os.Power");
			dimField = powerClass.getField("BRIGHTNESS_DIM");
			dimField.setAccessible(true);
			// The dim level goes into both DIM_BRIGHTNESS and MIN_BRIGHTNESS, and the next line
			// recomputes BRIGHTNESS_RANGE so both conversions stay consistent. Any failure in this
			// block leaves the defaults as they were.
			BrightnessMode.DIM_BRIGHTNESS = MIN_BRIGHTNESS = ((Integer) dimField
					.get(Class.forName("android.os.Power"))).intValue();
			BRIGHTNESS_RANGE = PEAK_BRIGHTNESS - MIN_BRIGHTNESS;
		} catch (Exception e) {
		}
	}

	static BrightnessMode instance = null;

	public static BrightnessMode getInstance() {
		if (instance == null) {
			instance = new BrightnessMode();
		}
		return instance;
	}

	public static void openDisplaySettings() {

		Intent settings = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		BatteryApplication.app.startActivity(settings);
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
