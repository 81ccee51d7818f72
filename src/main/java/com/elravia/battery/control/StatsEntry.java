/*
 * Immutable holder for one row: a name, three counters and six times, all final and
 * package-visible. Nothing here checks or converts the values.
 */
package com.elravia.battery.control;

/**
 * One wake lock row of the kernel stats file, as StatsFileReader reads it. Times are in ms.
 */
public final class StatsEntry {

	final String name;
	final int count;
	final int expireCount;
	final int wakeCount;
	final long totalTime;
	final long maxTime;
	final long currentTime;
	final long canceledTime;
	final long lastTime;
	final long now;

	public StatsEntry(String name, int count, int expireCount, int wakeCount, long totalTime,
			long maxTime, long currentTime, long canceledTime, long lastTime, long now) {
		this.name = name;
		this.count = count;
		this.expireCount = expireCount;
		this.wakeCount = wakeCount;
		this.totalTime = totalTime;
		this.maxTime = maxTime;
		this.currentTime = currentTime;
		this.canceledTime = canceledTime;
		this.lastTime = lastTime;
		this.now = now;
	}
}
