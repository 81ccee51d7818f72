/*
 * Contract for reading and switching state, used by BluetoothMode's controllers.
 */
package com.elravia.battery.modes;

public interface ToggleController {
	public int getState();

	public void setState(boolean state, boolean showSetting);
}
