// Stand-in for the phone's hidden class com.android.internal.os.BatteryStatsImpl, gone from the Android 15 framework.
package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for the phone's hidden battery statistics class (gone from the Android 15
 * framework): reads what com.elravia.host.BatteryStatsStandIn parcels and answers with the
 * method names of the older platform's BatteryStats. Times come in ms and are given back the way
 * that API gives them: on-times in microseconds, process CPU time in 10 ms units.
 */
public final class BatteryStatsImpl {

	public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
		public BatteryStatsImpl createFromParcel(Parcel in) {
			return new BatteryStatsImpl(in);
		}

		public BatteryStatsImpl[] newArray(int size) {
			return new BatteryStatsImpl[size];
		}
	};

	private final long batteryRealtime, screenOn, phoneOn, wifiOn, bluetoothOn;
	private final SparseArray<Uid> uids = new SparseArray<>();
	private final long[] times;
	private final int[] levels, statuses;
	private int historyPos = -1;

	BatteryStatsImpl(Parcel in) {
		batteryRealtime = in.readLong() * 1000;
		screenOn = in.readLong() * 1000;
		phoneOn = in.readLong() * 1000;
		wifiOn = in.readLong() * 1000;
		bluetoothOn = in.readLong() * 1000;
		for (int n = in.readInt(); n > 0; n--) {
			int uid = in.readInt();
			Uid u = uids.get(uid);
			if (u == null) {
				u = new Uid(uid);
				uids.put(uid, u);
			}
			String process = in.readString();
			u.processes.put(process, new Proc(in.readLong() / 10, in.readLong() / 10));
			String pkg = in.readString();
			u.packages.put(pkg, new Pkg(in.readInt(), in.readInt()));
		}
		int count = in.readInt();
		times = new long[count];
		levels = new int[count];
		statuses = new int[count];
		for (int i = 0; i < count; i++) {
			times[i] = in.readLong();
			levels[i] = in.readInt();
			statuses[i] = in.readInt();
		}
	}

	/**
	 * Both arguments are ignored, and the parcelled total comes back for every which. The platform
	 * class instead computes the time for the requested statistics span; the on-time getters below
	 * ignore their arguments in the same way.
	 */
	public long computeBatteryRealtime(long curTime, int which) {
		return batteryRealtime;
	}

	public long getScreenOnTime(long batteryRealtime, int which) {
		return screenOn;
	}

	public long getPhoneOnTime(long batteryRealtime, int which) {
		return phoneOn;
	}

	public long getWifiOnTime(long batteryRealtime, int which) {
		return wifiOn;
	}

	public long getBluetoothOnTime(long batteryRealtime, int which) {
		return bluetoothOn;
	}

	public SparseArray<Uid> getUidStats() {
		return uids;
	}

	public boolean startIteratingHistoryLocked() {
		historyPos = 0;
		return times.length > 0;
	}

	public boolean getNextHistoryLocked(BatteryStats.HistoryItem out) {
		if (historyPos < 0 || historyPos >= times.length) {
			return false;
		}
		out.cmd = BatteryStats.HistoryItem.CMD_UPDATE;
		out.time = times[historyPos];
		out.batteryLevel = (byte) levels[historyPos];
		out.batteryStatus = (byte) statuses[historyPos];
		historyPos++;
		return true;
	}

	public void finishIteratingHistoryLocked() {
		historyPos = -1;
	}

	public static final class Uid {
		private final int uid;
		final Map<String, Proc> processes = new HashMap<>();
		final Map<String, Pkg> packages = new HashMap<>();

		Uid(int uid) {
			this.uid = uid;
		}

		public int getUid() {
			return uid;
		}

		public Map<String, Proc> getProcessStats() {
			return processes;
		}

		public Map<String, Pkg> getPackageStats() {
			return packages;
		}
	}

	public static final class Proc {
		private final long user, system;

		Proc(long user, long system) {
			this.user = user;
			this.system = system;
		}

		public long getUserTime(int which) {
			return user;
		}

		public long getSystemTime(int which) {
			return system;
		}
	}

	public static final class Pkg {
		private final int wakeups;
		private final Map<String, Serv> services = new HashMap<>();

		/**
		 * Every package gets a single service named "service" that carries the launch count. The
		 * platform class keys a package's services by service name.
		 */
		Pkg(int wakeups, int launches) {
			this.wakeups = wakeups;
			services.put("service", new Serv(launches));
		}

		public int getWakeups(int which) {
			return wakeups;
		}

		public Map<String, Serv> getServiceStats() {
			return services;
		}
	}

	public static final class Serv {
		private final int launches;

		Serv(int launches) {
			this.launches = launches;
		}

		public int getLaunches(int which) {
			return launches;
		}
	}
}
