/*
 * Serializable record of one power consumer: its name, type, uid, pid, a history array whose first
 * entry becomes the percent, and time and energy fields. The constructor replaces the given type
 * for a fixed set of native process names and clamps negative percents to zero. compareTo orders
 * items by descending percent, so sorting puts the largest consumers first.
 */
package com.elravia.battery.gui;

import java.io.Serializable;

public final class AppUsageItem implements Serializable, Comparable {
	long bluetoothTime;
	PowerConsumerType consumerType;
	double energy;
	double[] history;
	String name;
	double percent;
	int pid;
	long syncTime;
	int uid;
	double weight;
	long wifiTime;
	long phoneTime;
	long screenTime;
	long gpsTime;
	long cpuTime;
	long wakeTime;

	public AppUsageItem(String name, PowerConsumerType powerConsumerType,
			int uid, int pid, double[] powerAppDetail) {
		this.history = powerAppDetail;
		this.name = name;
		// mediaserver, rild, dhcpcd, keystore, dbus-daemon and bootanimation become SYSTEM and
		// akmd becomes SENSOR, whatever type was passed. Every other name keeps the argument,
		// which may be null.
		if ("mediaserver".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SYSTEM;
		} else if ("akmd".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SENSOR;
		} else if ("rild".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SYSTEM;
		} else if ("dhcpcd".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SYSTEM;
		} else if ("keystore".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SYSTEM;
		} else if ("dbus-daemon".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SYSTEM;
		} else if ("bootanimation".equals(this.name)) {
			this.consumerType = com.elravia.battery.gui.PowerConsumerType.SYSTEM;
		} else {
			this.consumerType = powerConsumerType;
		}
		this.uid = uid;
		// A null history leaves percent at its default 0.0. An empty array throws
		// ArrayIndexOutOfBoundsException.
		if (powerAppDetail != null) {
			percent = powerAppDetail[0];
		}
		// Example: a history beginning with -1.5 gives percent 0.0, while 3.2 stays 3.2.
		percent = (percent < 0.0D) ? 0.0D : percent;
		this.pid = pid;
	}

	public final PowerConsumerType getConsumerType() {
		return consumerType;
	}

	public final int getPid() {
		return pid;
	}

	public final int getUid() {
		return uid;
	}

	/**
	 * Sorts by descending percent: 5.7 comes before 5.2.
	 */
	public final int compareTo(Object other) {
		// Passing an object that is not an AppUsageItem throws ClassCastException at this cast.
		return Double.compare(((AppUsageItem) other).percent, percent);
	}

	public final double getPercent() {
		return this.percent;
	}

	public final String getName() {
		return this.name;
	}
}
