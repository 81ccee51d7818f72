package com.elravia.battery;

public final class BatteryFlags {

	/**
	 * Shared switch. It stays false until some code sets it.
	 */
	public static boolean enabled = false;
}
