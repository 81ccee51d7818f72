/*
 * A record of one shutdown holding a count and a timestamp. There are no setters, and only the
 * timestamp has a getter.
 */
package com.elravia.battery.list;

public final class ShutdownEntry {

	private int count;

	private long timestamp;

	public ShutdownEntry(int count, long timestamp) {
		this.count = count;
		this.timestamp = timestamp;
	}

	public final long getTimestamp() {
		return timestamp;
	}

}
