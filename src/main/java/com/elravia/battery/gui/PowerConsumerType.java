/*
 * Power consumer categories. AppUsageItem forces SYSTEM or SENSOR for certain process names.
 */
package com.elravia.battery.gui;

public enum PowerConsumerType {
	IDLE, CELL, PHONE, WIFI, BLUETOOTH, SCREEN, APP, SYSTEM, SENSOR;
}
