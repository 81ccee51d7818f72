// Stand-in for the outside library class com.common.update.AppVersionInfo (not in the tree; written from its call sites).
package com.common.update;

import android.content.Context;

public final class AppVersionInfo {

	private AppVersionInfo() {
	}

	public static int getVersionCode(Context context) {
		return com.common.app.AppVersionInfo.getVersionCode(context);
	}
}
