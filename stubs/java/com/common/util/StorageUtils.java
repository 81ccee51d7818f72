// Stand-in for the outside library class com.common.util.StorageUtils (not in the tree; written from its call sites).
package com.common.util;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {

	private StorageUtils() {
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes of the /data partition. */
	public static long getDataFree() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/** Size in bytes of the /data partition. */
	public static long getDataTotal() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}

	/** Free bytes of external storage. */
	public static long getSdFree() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/** Size in bytes of external storage. */
	public static long getSdTotal() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}
}
