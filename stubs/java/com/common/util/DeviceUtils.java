// Stand-in for the outside library class com.common.util.DeviceUtils (not in the tree; written from its call sites).
package com.common.util;

import android.os.Environment;

import java.io.File;

public final class DeviceUtils {

	/** Debug switch of the hidden screen: while set, the device counts as not rooted. */
	public static boolean closeRootEnabled = false;

	private static final String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

	private DeviceUtils() {
	}

	/** Device paths resolve under the device root when one is set (battery.device.root), as the native library does. */
	private static File deviceFile(String path) {
		String root = System.getProperty("battery.device.root");
		if (root == null || root.length() == 0) {
			return new File(path);
		}
		return new File(root, path);
	}

	/** true when an su binary is present. */
	public static boolean isRooted() {
		if (closeRootEnabled) {
			return false;
		}
		for (String path : suPaths) {
			if (deviceFile(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** true when the kernel has the journalling block device layer (/proc/fs/jbd2). */
	public static boolean isJournalSupported() {
		return deviceFile("/proc/fs/jbd2").isDirectory();
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
