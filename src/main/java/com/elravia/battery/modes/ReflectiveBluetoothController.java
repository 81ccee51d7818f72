/*
 * Drives bluetooth through the object returned by getSystemService("bluetooth"), calling its
 * enable, disable and getBluetoothState methods by reflection. The constructor throws when the
 * service is missing or a method is absent, and that is what makes BluetoothMode fall back to the
 * standard controller.
 */
package com.elravia.battery.modes;

import android.util.Log;

import com.elravia.battery.BatteryApplication;

import java.lang.reflect.Method;

final class ReflectiveBluetoothController implements ToggleController {
	final BluetoothMode owner;
	private Object service;
	private Method[] methods;

	public ReflectiveBluetoothController(BluetoothMode owner)
			throws NoSuchMethodException {
		this.owner = owner;
		// The slots are fixed: 0 is enable, 1 is disable and 2 is getBluetoothState. setState
		// picks slot 0 or 1 from its flag.
		methods = new Method[3];
		service = BatteryApplication.app.getSystemService("bluetooth");

		if (null != service) {
			methods[0] = service.getClass().getMethod("enable");
			if (null != methods[0])
				methods[0].setAccessible(true);

			methods[1] = service.getClass().getMethod("disable");
			if (null != methods[1])
				methods[1].setAccessible(true);

			methods[2] = service.getClass().getMethod("getBluetoothState");
			if (null != methods[2])
				methods[2].setAccessible(true);

			// state values reported by the bluetooth system service
			owner.STATE_UNKNOWN = -1;
			owner.STATE_OFF = 0;
			owner.STATE_TURNING_ON = 1;
			owner.STATE_ON = 2;
			owner.STATE_TURNING_OFF = 3;
		} else {
			throw new IllegalStateException("bluetooth service not found");
		}
	}

	@Override
	public final int getState() {
		try {
			Integer state = (Integer) methods[2].invoke(service);
			return state.intValue();
		} catch (Exception e) {
			Log.e("BluetoothMode", "cannot getBluetoothState", e);
		}
		return owner.STATE_UNKNOWN;
	}

	@Override
	public final void setState(boolean on, boolean showSetting) {
		try {
			methods[on ? 0 : 1].invoke(service);
		} catch (Exception e) {
			Log.e("BluetoothMode", "cannot enable/disable bluetooth", e);
		}
	}

}
