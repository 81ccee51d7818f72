/*
 * Reads and writes mode settings and the kernel version string in SharedPreferences, and per-mode
 * values use keys suffixed with the mode number. Each save calls commit, which writes
 * synchronously before returning.
 */
package com.elravia.battery.modes2;

import android.content.SharedPreferences;

public final class ModePrefs {
	public static final void saveModeId(SharedPreferences preferences, int modeId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("ModeId", modeId);
		editor.commit();
	}

	public static final ModeConfig loadMode(SharedPreferences preferences, int mode) {
		String ioScheduler;
		int maxCpu;
		int minCpu;
		String policy;
		int killTime;
		// Keys join a prefix and the mode number, so mode 2 reads IOScheduler_2, MaxCPU_2 and so
		// on. Missing keys give an empty string, 0, or a kill time of 4, the same values as
		// ModeConfig's field defaults.
		ioScheduler = preferences.getString("IOScheduler_" + mode, "");
		maxCpu = preferences.getInt("MaxCPU_" + mode, 0);
		minCpu = preferences.getInt("MinCPU_" + mode, 0);
		policy = preferences.getString("CPUPolicy_" + mode, "");
		killTime = preferences.getInt("KillTime_" + mode, 4);
		return new ModeConfig(mode, ioScheduler, maxCpu, minCpu, policy, killTime);
	}
	
	public static final String loadKernelVersion(SharedPreferences preferences) {
		return preferences.getString("KernelVersion", "");
	}

	public static final String saveKernelVersion(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		String key = "KernelVersion";
		// os.version is the Java system property for the running kernel's version. A null becomes
		// an empty string, which is also what loadKernelVersion returns when nothing is stored.
		String kv = System.getProperty("os.version");
		if (kv == null) kv = "";
		editor.putString(key, kv);
		editor.commit();
		return kv;
	}
	
	public static final int loadModeId(SharedPreferences preferences, int mode) {
		// Returns -1 when no id is stored for this mode.
		return preferences.getInt("ModeId_" + mode, -1);
	}
}
