// Stand-in for the outside library class com.lib.info.DeviceInfo (not in the tree; written from its call sites).
package com.lib.info;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public final class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/** The stored "deviceId" preference, else ANDROID_ID, else ""; never null. */
	public String getId() {
		String id = null;
		try {
			id = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceId", "");
			if (id == null || id.length() == 0) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
		}
		return id != null ? id : "";
	}

	/** "name:value" lines describing the device; never null. */
	public static String getInfo() {
		StringBuilder info = new StringBuilder();
		info.append("model:").append(Build.MODEL).append('\n');
		info.append("manufacturer:").append(Build.MANUFACTURER).append('\n');
		info.append("product:").append(Build.PRODUCT).append('\n');
		info.append("release:").append(Build.VERSION.RELEASE).append('\n');
		info.append("sdk:").append(Build.VERSION.SDK_INT).append('\n');
		return info.toString();
	}
}
