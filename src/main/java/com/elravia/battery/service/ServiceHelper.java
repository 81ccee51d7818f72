/*
 * Static holder for the current BatteryService; the context passed to the constructor is ignored.
 */
package com.elravia.battery.service;

import android.content.Context;

/**
 * Keeps the running BatteryService in a static field while it is registered; unregistering
 * clears it.
 */
final class ServiceHelper {
	static BatteryService running;

	ServiceHelper(Context context) {
	}

	final void setRegistered(boolean registered, BatteryService service) {
		// Unregistering clears the field whichever service is passed.
		running = registered ? service : null;
	}
}
