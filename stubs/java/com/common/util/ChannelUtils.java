// Stand-in for the outside library class com.common.util.ChannelUtils (not in the tree; written from its call sites).
package com.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ChannelUtils {

	private ChannelUtils() {
	}

	/** The distribution channel named in the manifest meta-data "CHANNEL", or "" when none is set. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("CHANNEL");
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
