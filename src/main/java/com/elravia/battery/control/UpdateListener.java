package com.elravia.battery.control;

/**
 * Callback for root shell output: command updates and the su answer (granted, stopped).
 */
public interface UpdateListener {
	void onUpdate();
	void onStateChanged(boolean rootGranted, boolean stopped);
}
