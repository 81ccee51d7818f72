/*
 * Receives a buffer and the count of valid bytes at its start.
 */
package com.elravia.battery.control;

public interface DataListener {
	
	public void onData(byte[] data, int length);
}
