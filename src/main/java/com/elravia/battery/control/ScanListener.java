/*
 * Receives each package name found by a scan, then one call when the scan ends.
 */
package com.elravia.battery.control;

public abstract interface ScanListener {
	void onPackage(String packageName);
	void onFinished();
}
