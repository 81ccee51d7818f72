/*
 * Listener for changes to a command/result pair, text messages and the enabled state.
 */
package com.elravia.battery.control;

public abstract interface ExtendedListener {
	abstract void onPairChanged(String command, String result);

	abstract void onMessage(String message);

	abstract void onEnabledChanged(boolean enabled);
}
