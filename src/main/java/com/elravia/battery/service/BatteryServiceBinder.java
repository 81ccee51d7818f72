/*
 * Binder holding a BatteryService reference, exposed through its package-private field.
 */
package com.elravia.battery.service;

import android.os.Binder;

public final class BatteryServiceBinder extends Binder {
	final BatteryService service;
	
	public BatteryServiceBinder(BatteryService service) {
		this.service = service;
	}
}
