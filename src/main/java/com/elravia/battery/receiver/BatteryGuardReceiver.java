/*
 * Handles package-added and package-replaced broadcasts. On each one it rereads the defense-tips
 * preference, which defaults to true, and copies it into BatteryConstants.defenseTips. When that
 * is on, it strips the "package:" prefix from the intent data and runs an AppPowerDetector for
 * that package on a new thread. Packages whose name contains "com.elravia" are skipped.
 */
package com.elravia.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.common.util.StringUtils;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.control.AppPowerDetector;

public class BatteryGuardReceiver extends BroadcastReceiver {

	private static void handlePackage(String data, Context context) {
		if (StringUtils.isEmpty(data)) {
			return;
		}
		// The prefix is 8 characters long, so "package:org.example.app" becomes "org.example.app".
		// Data without the prefix is used as it is.
		if (data.startsWith("package:")) {
			data = data.substring(8, data.length()); 
		}
		if (data.contains("com.elravia")) {
			return;
		}
		AppPowerDetector task = new AppPowerDetector(context, data);
		new Thread(task).start();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction)) {
			// The preference is read again on every broadcast, so a changed setting applies to the
			// next install. The shared static is overwritten as a side effect.
			BatteryConstants.defenseTips = 
					PreferenceManager.getDefaultSharedPreferences(context).
					getBoolean(BatteryConstants.defenseTipsKey, true);
			if (BatteryConstants.defenseTips) {
				handlePackage(intent.getDataString(), context);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intentAction)) {
			BatteryConstants.defenseTips = 
					PreferenceManager.getDefaultSharedPreferences(context).
					getBoolean(BatteryConstants.defenseTipsKey, true);
			if (BatteryConstants.defenseTips) {
				handlePackage(intent.getDataString(), context);
			}
		}
	}

}
