// Stand-in for the outside library class com.shared.file.FileUtils (not in the tree; written from its call sites).
package com.shared.file;

import android.graphics.Bitmap;
import android.view.View;

import com.common.util.ScreenshotUtils;

public final class FileUtils {

	private FileUtils() {
	}

	public static String getExternalStoragePath() {
		return ScreenshotUtils.getStorageRoot();
	}

	public static Bitmap captureView(View view) {
		return ScreenshotUtils.captureView(view);
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		ScreenshotUtils.saveBitmap(bitmap, path);
	}
}
