package com.elravia.battery.control;

/**
 * Callback for scan progress: data updates and changes in scanning state.
 */
public interface UpdateListener {
	void onUpdate();
	void onStateChanged(boolean scanning, boolean autoScanning);
}
