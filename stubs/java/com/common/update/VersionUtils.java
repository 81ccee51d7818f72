// Stand-in for the outside library class com.common.update.VersionUtils (not in the tree; written from its call sites).
package com.common.update;

import android.content.Context;

public final class VersionUtils {

	private VersionUtils() {
	}

	public static String getVersionName(Context context) {
		return com.common.app.AppVersionInfo.getVersionName(context);
	}
}
