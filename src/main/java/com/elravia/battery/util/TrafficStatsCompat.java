/*
 * Reads total received-byte counts through reflection on android.net.TrafficStats, falling back to
 * BatteryExec when the reflective method is unavailable. initTrafficStats must run first to fill
 * the shared static class and method fields, and until it succeeds readRxBytes takes the fallback
 * path.
 */
package com.elravia.battery.util;

import com.elravia.battery.BatteryExec;

import java.lang.reflect.Method;

public final class TrafficStatsCompat {
	/**
	 * TrafficStats类
	 */
	private static Class trafficStatsClass;

	private static Method txBytesMethod;
	private static Method rxBytesMethod;

	/**
	 * 初始化TRAFFICSTATS
	 */
	public static void initTrafficStats() {
		try {
			// Any lookup failure clears all three fields, so readers see either both methods
			// resolved or neither.
			trafficStatsClass = Class.forName("android.net.TrafficStats");
			if (trafficStatsClass != null) {
				txBytesMethod = trafficStatsClass
						.getMethod("getTotalTxBytes");
				rxBytesMethod = trafficStatsClass
						.getMethod("getTotalRxBytes");
			}
		} catch (Exception e) {
			trafficStatsClass = null;
			rxBytesMethod = null;
			txBytesMethod = null;
		}
	}

	/**
	 * 读取网络下载流量
	 * 
	 * @return
	 */
	public static long readRxBytes() {
		long rxBytes = -1;
		try {
			if (rxBytesMethod != null) {
				// The static method ignores the class passed as receiver, and its boxed result is
				// parsed back from its string form. Any exception on either path leaves -1.
				rxBytes = Long.parseLong(rxBytesMethod.invoke(
						trafficStatsClass).toString());
			} else {
				rxBytes = BatteryExec.getTotalRxBytes();
			}
		} catch (Exception e) {

		}
		return rxBytes;
	}
}
