package com.elravia.battery;

public final class BatteryFlags {

	/**
	 * Set when the main screen is opened from the widget (one of its EXTRA_RUN_ extras). It stays
	 * false until then.
	 */
	public static boolean startedFromWidget = false;
}
