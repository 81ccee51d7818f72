/*
 * Receives text updates and an on/off state change.
 */
package com.elravia.battery.control;

public abstract interface ToggleListener {
	abstract void onText(String text);

	abstract void onToggle(boolean enabled);
}
