/*
 * Immutable value holder for one optimization record; all fields are set once in the constructor
 * and only read through getters.
 */
package com.elravia.battery.list;

/**
 * One row of the BatteryOptimization table: the battery level before and after, the mode type and
 * the time in ms.
 */
public final class OptimizeItem {

	private int percentBefore;

	private int percentAfter;

	private int mode;

	private long time;

	public OptimizeItem(int levelFrom, int levelTo, int mode, long time) {
		// levelFrom becomes percentBefore and levelTo becomes percentAfter.
		this.percentBefore = levelFrom;
		this.percentAfter = levelTo;
		this.mode = mode;
		this.time = time;
	}

	public final int getPercentBefore() {
		return percentBefore;
	}

	public final int getPercentAfter() {
		return percentAfter;
	}

	public final int getMode() {
		return mode;
	}

	public final long getTime() {
		return time;
	}
}
