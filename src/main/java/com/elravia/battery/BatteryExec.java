/*
 * Java side of the native "onebattery" library, which the static initializer loads with a fallback
 * loader. Static native methods handle subprocesses, proc file parsing and traffic byte counters.
 * Instance native methods fill the current battery and cpufreq fields, and each synchronized
 * wrapper calls one of them and then copies the result into the matching mLast field, which the
 * getters return. Setters let callers overwrite single mLast values until the next refresh
 * replaces them. getInstance lazily creates one shared instance.
 */
package com.elravia.battery;

import android.os.BatteryManager;
import android.util.Log;

import com.elravia.battery.util.BatteryHelper;

import java.io.FileDescriptor;

public final class BatteryExec {

	/**
	 * Creation is guarded by the class lock, so concurrent first calls still produce a single
	 * instance.
	 */
	public static synchronized BatteryExec getInstance() {
		if (instance == null) {
			instance = new BatteryExec();
		}
		return instance;
	}

	static {
		// Catching Throwable keeps a load failure from failing class initialization; the fallback
		// loader is tried only when BatteryApplication.app is already set, otherwise native calls
		// later throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("onebattery");
		} catch (Throwable t) {
			if (BatteryApplication.app != null)
				BatteryHelper.loadNativeLibrary(BatteryApplication.app
						.getBaseContext());
		}

	}

	public native static FileDescriptor createSubprocess(String cmd,
			String firstArg, String secondArg, int[] processId);

	public native static void close(FileDescriptor fd);

	public native static int waitFor(int pid);

	public native static void hangupProcessGroup(int procId);

	public static final native boolean readProcFile(String file, int[] format,
			String[] outStrings, long[] outLongs, float[] outFloats);

	public native static long getTotalRxBytes();

	public native static long getTotalTxBytes();

	public native static long getUidRxBytes(int uid);

	public native static long getUidTxBytes(int uid);

	/* Battery info, filled in by the native library */
	private int mBatteryStatus;
	private int mBatteryHealth;
	private boolean mBatteryPresent;
	private int mBatteryLevel;
	private String mBatteryPath;
	private int mBatteryVoltage;
	private int mBatteryTemperature;
	private String mBatteryTechnology;
	private boolean mAcOnline;
	private boolean mUsbOnline;
	private int mPlugType;

	/* cpufreq */
	private int affectedCpus;
	private int cpuinfoMaxFreq;
	private int cpuinfoMinFreq;
	private int cpuinfoTransitionLatency;
	private int relatedCpus;
	private String scalingAvailableFrequencies;
	private String scalingAvailableGovernors;
	private int scalingCurFreq;
	private String scalingDriver;
	private String scalingGovernor;
	private int scalingMaxFreq;
	private int scalingMinFreq;
	private int scalingSetspeed;

	/**
	 * Zero stands for "not plugged", the value batteryUpdate uses when neither AC nor USB is
	 * online.
	 */
	private static final int BATTERY_PLUGGED_NONE = 0;

	private int mLastBatteryStatus;
	private int mLastBatteryHealth;
	private boolean mLastBatteryPresent;
	private int mLastBatteryLevel;
	/**
	 * Starts at -1, so getLastPlugType can tell "never updated" apart from BATTERY_PLUGGED_NONE
	 * (0) until batteryUpdate or setLastPlugType runs.
	 */
	private int mLastPlugType = -1;
	private int mLastBatteryVoltage;
	private int mLastBatteryTemperature;
	private String mLastBatteryTechnology;

	/* cpufreq */
	private int mLastAffectedCpus;
	private int mLastCpuinfoMaxFreq;
	private int mLastCpuinfoMinFreq;
	private int mLastCpuinfoTransitionLatency;
	private int mLastRelatedCpus;
	private String mLastScalingAvailableFrequencies;
	private String mLastScalingAvailableGovernors;
	private int mLastScalingCurFreq;
	private String mLastScalingDriver;
	private String mLastScalingGovernor;
	private int mLastScalingMaxFreq;
	private int mLastScalingMinFreq;
	private int mLastScalingSetspeed;

	private int mLastTest;

	private native void battery_update();

	private native void battery_path();

	private native void cpuinfo_max_freq();

	private native void cpuinfo_min_freq();

	private native void cpuinfo_transition_latency();

	private native void cpufreq_update_all();

	private native void scaling_available_frequencies();

	private native void scaling_available_governors();

	private native void scaling_cur_freq();

	private native void scaling_governor();

	private native void scaling_max_freq();

	private native void scaling_min_Freq();

	public static BatteryExec instance;

	/** for battery */
	public final synchronized void batteryPath() {
		// Fills mBatteryPath through native code; unlike the other refreshes it has no mLast copy,
		// and getBatteryPath reads the current field directly.
		battery_path();
	}

	public final synchronized void batteryUpdate() {
		// After the native call fills the current fields, plug type is derived with AC taking
		// priority: AC and USB both online gives BATTERY_PLUGGED_AC, USB alone gives
		// BATTERY_PLUGGED_USB, and neither gives 0.
		battery_update();
		/** plugType */
		if (mAcOnline) {
			mPlugType = BatteryManager.BATTERY_PLUGGED_AC;
		} else if (mUsbOnline) {
			mPlugType = BatteryManager.BATTERY_PLUGGED_USB;
		} else {
			mPlugType = BATTERY_PLUGGED_NONE;
		}

		// All battery values are copied together inside the synchronized method, so one update
		// never leaves the snapshot half old and half new; the getters themselves take no lock.
		mLastBatteryStatus = mBatteryStatus;
		mLastBatteryHealth = mBatteryHealth;
		mLastBatteryPresent = mBatteryPresent;
		mLastBatteryLevel = mBatteryLevel;
		mLastPlugType = mPlugType;
		mLastBatteryVoltage = mBatteryVoltage;
		mLastBatteryTemperature = mBatteryTemperature;
		mLastBatteryTechnology = mBatteryTechnology;
	}

	private void printBattery() {
		Log.e("mLastBatteryStatus", "mLastBatteryStatus=" + mLastBatteryStatus);
		Log.e("mLastBatteryHealth", "mLastBatteryHealth=" + mLastBatteryHealth);
		Log.e("mLastBatteryPresent", "mLastBatteryPresent="
				+ mLastBatteryPresent);
		Log.e("mLastBatteryLevel",
				"mLastBatteryLevel=" + mLastBatteryLevel);
		Log.e("mLastPlugType", "mLastPlugType=" + mLastPlugType);
		Log.e("mLastBatteryVoltage",
				"mLastBatteryVoltage=" + mLastBatteryVoltage);
		Log.e("mLastBatteryTemperature", "mLastBatteryTemperature="
				+ mLastBatteryTemperature);
		Log.e("mBatteryTechnology", "mBatteryTechnology="
				+ mBatteryTechnology);
	}

	/** for cpufreq */
	public final synchronized void cpufreqUpdateAll() {
		// One native call refreshes all cpufreq fields, which are then snapshotted together,
		// whereas the single-value methods below refresh only their own field.
		cpufreq_update_all();

		mLastAffectedCpus = affectedCpus;
		mLastCpuinfoMaxFreq = cpuinfoMaxFreq;
		mLastCpuinfoMinFreq = cpuinfoMinFreq;
		mLastCpuinfoTransitionLatency = cpuinfoTransitionLatency;
		mLastRelatedCpus = relatedCpus;
		mLastScalingAvailableFrequencies = scalingAvailableFrequencies;
		mLastScalingAvailableGovernors = scalingAvailableGovernors;
		mLastScalingCurFreq = scalingCurFreq;
		mLastScalingDriver = scalingDriver;
		mLastScalingGovernor = scalingGovernor;
		mLastScalingMaxFreq = scalingMaxFreq;
		mLastScalingMinFreq = scalingMinFreq;
		mLastScalingSetspeed = scalingSetspeed;
	}

	/**
	 * These setters overwrite the snapshot without taking the lock, and the next batteryUpdate
	 * replaces whatever they wrote.
	 */
	public final void setLastBatteryHealth(int health) {
		this.mLastBatteryHealth = health;
	}

	public final void setLastBatteryLevel(int level) {
		this.mLastBatteryLevel = level;
	}

	public final void setLastBatteryPresent(boolean present) {
		this.mLastBatteryPresent = present;
	}

	public final int getLastBatteryStatus() {
		return mLastBatteryStatus;
	}

	public final void setLastBatteryStatus(int status) {
		this.mLastBatteryStatus = status;
	}

	public final void setLastBatteryTechnology(String technology) {
		this.mLastBatteryTechnology = technology;
	}

	public final void setLastBatteryTemperature(int temp) {
		this.mLastBatteryTemperature = temp;
	}

	public final void setLastBatteryVoltage(int voltage) {
		this.mLastBatteryVoltage = voltage;
	}

	/**
	 * Refreshes only the maximum frequency; the other cpufreq snapshot values keep their earlier
	 * state.
	 */
	public final synchronized void cpuinfoMaxFreq() {
		cpuinfo_max_freq();
		mLastCpuinfoMaxFreq = cpuinfoMaxFreq;
	}

	public final synchronized void cpuinfoMinFreq() {
		cpuinfo_min_freq();
		mLastCpuinfoMinFreq = cpuinfoMinFreq;
	}

	public final String getBatteryPath() {
		return mBatteryPath;
	}

	/**
	 * Logs the snapshot values at error level, so it shows nothing new until a cpufreq refresh has
	 * run.
	 */
	public final void printCpu() {
		Log.e("affectedCpus", "affectedCpus=" + mLastAffectedCpus);
		Log.e("cpuinfoMaxFreq", "cpuinfoMaxFreq=" + mLastCpuinfoMaxFreq);
		Log.e("cpuinfoMinFreq", "cpuinfoMinFreq=" + mLastCpuinfoMinFreq);
		Log.e("cpuinfoTransitionLatency", "cpuinfoTransitionLatency="
				+ mLastCpuinfoTransitionLatency);
		Log.e("relatedCpus", "relatedCpus=" + mLastRelatedCpus);
		Log.e("scalingAvailableFrequencies", "mLastScalingAvailableFrequencies="
				+ mLastScalingAvailableFrequencies);
		Log.e("scalingAvailableGovernors", "mLastScalingAvailableGovernors="
				+ mLastScalingAvailableGovernors);
		Log.e("scalingCurFreq", "scalingCurFreq=" + mLastScalingCurFreq);
		Log.e("scalingDriver", "scalingDriver=" + mLastScalingDriver);
		Log.e("scalingGovernor", "scalingGovernor=" + mLastScalingGovernor);
		Log.e("scalingMaxFreq", "scalingMaxFreq=" + mLastScalingMaxFreq);
		Log.e("scalingMinFreq", "scalingMinFreq=" + mLastScalingMinFreq);
		Log.e("scalingSetspeed", "scalingSetspeed=" + mLastScalingSetspeed);
	}

	public final int getLastBatteryHealth() {
		return mLastBatteryHealth;
	}

	public final int getLastBatteryLevel() {
		return mLastBatteryLevel;
	}

	public final boolean isLastBatteryPresent() {
		return mLastBatteryPresent;
	}

	public final String getLastBatteryTechnology() {
		return mLastBatteryTechnology;
	}

	public final int getLastBatteryTemperature() {
		return mLastBatteryTemperature;
	}

	public final int getLastBatteryVoltage() {
		return mLastBatteryVoltage;
	}

	public final int getLastCpuinfoMaxFreq() {
		return mLastCpuinfoMaxFreq;
	}

	public final int getLastCpuinfoMinFreq() {
		return mLastCpuinfoMinFreq;
	}

	/**
	 * Returns -1 until batteryUpdate or setLastPlugType has run.
	 */
	public final int getLastPlugType() {
		return mLastPlugType;
	}

	public final void setLastPlugType(int plugType) {
		this.mLastPlugType = plugType;
	}

	public final int getLastScalingCurFreq() {
		return mLastScalingCurFreq;
	}

	public final void setLastScalingCurFreq(int scalingCurFreq) {
		this.mLastScalingCurFreq = scalingCurFreq;
	}

	public final String getLastScalingDriver() {
		return mLastScalingDriver;
	}

	public final void setLastScalingDriver(String scalingDriver) {
		this.mLastScalingDriver = scalingDriver;
	}

	public final String getLastScalingGovernor() {
		return mLastScalingGovernor;
	}

	public final void setLastScalingGovernor(String scalingGovernor) {
		this.mLastScalingGovernor = scalingGovernor;
	}

	public final int getLastScalingMaxFreq() {
		return mLastScalingMaxFreq;
	}

	public final void setLastScalingMaxFreq(int scalingMaxFreq) {
		this.mLastScalingMaxFreq = scalingMaxFreq;
	}

	public final int getLastScalingMinFreq() {
		return mLastScalingMinFreq;
	}

	public final void setLastScalingMinFreq(int scalingMinFreq) {
		this.mLastScalingMinFreq = scalingMinFreq;
	}

	public final String getLastScalingAvailableFrequencies() {
		return mLastScalingAvailableFrequencies;
	}

	public final String getLastScalingAvailableGovernors() {
		return mLastScalingAvailableGovernors;
	}

	/**
	 * The native call fills the string field, and the snapshot takes that string reference, which
	 * stays null if the native side never set it.
	 */
	public final synchronized void scalingAvailableFrequencies() {
		scaling_available_frequencies();

		mLastScalingAvailableFrequencies = scalingAvailableFrequencies;
	}

	public final synchronized void scalingAvailableGovernors() {
		scaling_available_governors();

		mLastScalingAvailableGovernors = scalingAvailableGovernors;
	}

	public final synchronized void scalingCurFreq() {
		scaling_cur_freq();

		mLastScalingCurFreq = scalingCurFreq;
	}

	public final synchronized void scalingGovernor() {
		scaling_governor();

		mLastScalingGovernor = scalingGovernor;
	}

	/**
	 * Refreshes scalingMaxFreq through scaling_max_freq; scalingMinFrequencies below does the same
	 * for the minimum.
	 */
	public final synchronized void scalingMaxFrequencies() {
		scaling_max_freq();

		mLastScalingMaxFreq = scalingMaxFreq;
	}

	public final synchronized void scalingMinFrequencies() {
		scaling_min_Freq();

		mLastScalingMinFreq = scalingMinFreq;
	}
}
