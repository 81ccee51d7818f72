/*
 * Clears the cached instance of every mode controller so the next lookup builds it against the
 * current test application; SwitchActivityTest calls reset in its @Before before touching any
 * mode.
 */
package com.elravia.battery.modes;

/** Test helper: the mode controllers keep the system services of the first application they saw. */
public final class ModeSingletons {

	private ModeSingletons() {
	}

	public static void reset() {
		AirplaneMode.instance = null;
		AutoRotationMode.instance = null;
		BluetoothMode.instance = null;
		BrightnessMode.instance = null;
		GpsMode.instance = null;
		MobileDataMode.instance = null;
		SoundMode.instance = null;
		SyncController.instance = null;
		WifiApController.instance = null;
		WifiController.instance = null;
	}
}
