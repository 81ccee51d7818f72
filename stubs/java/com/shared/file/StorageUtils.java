// Stand-in for the outside library class com.shared.file.StorageUtils (not in the tree; written from its call sites).
package com.shared.file;

public final class StorageUtils {

	private StorageUtils() {
	}

	public static boolean isExternalStorageMounted() {
		return com.common.util.StorageUtils.isExternalStorageMounted();
	}
}
