// Stand-in for the phone's battery statistics service ("batterystats"), which Robolectric lacks: serves the statistics a test describes.
package com.elravia.host;

import android.os.Parcel;

import com.android.internal.app.IBatteryStats;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's battery statistics service for tests: registered as "batterystats", it answers
 * getStatistics() with the statistics the test describes, parcelled in the form the stand-in
 * com.android.internal.os.BatteryStatsImpl.CREATOR reads back. Times are in milliseconds.
 */
public final class BatteryStatsStandIn extends IBatteryStats.Default {

	long batteryRealtime;
	long screenOn;
	long phoneOn;
	long wifiOn;
	long bluetoothOn;
	final List<Object[]> apps = new ArrayList<>();
	final List<long[]> history = new ArrayList<>();

	private BatteryStatsStandIn() {
	}

	/** Registers an empty set of statistics with the service manager. */
	public static BatteryStatsStandIn register() {
		BatteryStatsStandIn service = new BatteryStatsStandIn();
		ShadowServiceManager.addBinderService("batterystats", IBatteryStats.class, service);
		return service;
	}

	/** Time on battery and the screen, phone, Wi-Fi and Bluetooth on-times within it. */
	public BatteryStatsStandIn times(long onBattery, long screen, long phone, long wifi, long bluetooth) {
		batteryRealtime = onBattery;
		screenOn = screen;
		phoneOn = phone;
		wifiOn = wifi;
		bluetoothOn = bluetooth;
		return this;
	}

	/**
	 * A process of an app uid with its CPU time (user and system, ms), and its package with
	 * wakeups and service launches.
	 */
	public BatteryStatsStandIn app(int uid, String process, long userTime, long systemTime,
			String packageName, int wakeups, int launches) {
		apps.add(new Object[] { uid, process, userTime, systemTime, packageName, wakeups, launches });
		return this;
	}

	/** A history record: elapsed time (ms), level (%) and battery status. */
	public BatteryStatsStandIn level(long time, int level, int status) {
		history.add(new long[] { time, level, status });
		return this;
	}

	/**
	 * Writes a layout of its own, which only the BatteryStatsImpl.CREATOR in this tree reads back,
	 * not the platform's statistics parcel. The field order and types here must match that reader.
	 */
	public byte[] getStatistics() {
		Parcel parcel = Parcel.obtain();
		parcel.writeLong(batteryRealtime);
		parcel.writeLong(screenOn);
		parcel.writeLong(phoneOn);
		parcel.writeLong(wifiOn);
		parcel.writeLong(bluetoothOn);
		parcel.writeInt(apps.size());
		for (Object[] app : apps) {
			parcel.writeInt((Integer) app[0]);
			parcel.writeString((String) app[1]);
			parcel.writeLong((Long) app[2]);
			parcel.writeLong((Long) app[3]);
			parcel.writeString((String) app[4]);
			parcel.writeInt((Integer) app[5]);
			parcel.writeInt((Integer) app[6]);
		}
		parcel.writeInt(history.size());
		for (long[] rec : history) {
			parcel.writeLong(rec[0]);
			parcel.writeInt((int) rec[1]);
			parcel.writeInt((int) rec[2]);
		}
		byte[] data = parcel.marshall();
		parcel.recycle();
		return data;
	}
}
