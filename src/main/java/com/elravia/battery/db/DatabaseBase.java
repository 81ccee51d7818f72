/*
 * Holds process-wide static state for the database classes: one lazily built helper, and the
 * context most recently passed to a helper's constructor.
 */
package com.elravia.battery.db;

import android.content.Context;

public class DatabaseBase {

	public static Context appContext;
	protected static BatteryDbHelper dbHelper;

	protected static BatteryDbHelper getDbHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new BatteryDbHelper(context);
		}
		return dbHelper;
	}
}
