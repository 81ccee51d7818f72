/*
 * Single-method view of an app record that yields its power use as a double.
 */
package com.elravia.battery.control;

/**
 * An app's power use, as DescendingComparator orders it (largest first).
 */
public interface AppPowerRecord {

	double getPowerUsage();
}
