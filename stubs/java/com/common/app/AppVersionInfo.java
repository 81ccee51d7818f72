// Stand-in for the outside library class com.common.app.AppVersionInfo (not in the tree; written from its call sites).
package com.common.app;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppVersionInfo {

	private AppVersionInfo() {
	}

	private static PackageInfo packageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/** The package versionCode, 0 when it cannot be read. */
	public static int getVersionCode(Context context) {
		try {
			return packageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The package versionName, "unknow" when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			String name = packageInfo(context).versionName;
			return name != null ? name : "unknow";
		} catch (Exception e) {
			return "unknow";
		}
	}
}
