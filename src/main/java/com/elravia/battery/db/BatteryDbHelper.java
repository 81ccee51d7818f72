/*
 * Creates and upgrades the SQLite file that holds the two battery history tables. Constructing it
 * also stores the given context in DatabaseBase.appContext. onUpgrade drops both tables with their
 * rows and rebuilds them through onCreate, so raising the version number empties the history.
 */
package com.elravia.battery.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class BatteryDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "BatteryDatabase.db"; 
	/**
	 * The open helper compares this number with the one stored in the file, and a higher number
	 * here triggers onUpgrade.
	 */
	private static final int DATABASE_VERSION = 20130112;
	
	public BatteryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DatabaseBase.appContext = context;
	}

	private static final String CREATE_TABLE_BATTERY_OPTIMIZE =
		"CREATE TABLE BatteryOptimization" +
		"( " +
			"_id integer primary key autoincrement, " + 
			"battery_level_from integer, " +
			"battery_level_to integer, " +
			"battery_time timestamp, " +
			"battery_mode_type integer " +
		");";
	
	private static final String CREATE_TABLE_BATTERY_POWEROFF =
		"CREATE TABLE BatteryPoweroff" +
		"( " +
			"_id integer primary key autoincrement, " + 
			"poweroff_battery_level integer, " +
			"poweroff_battery_time timestamp " +
		");";
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// An SQLException is logged and not rethrown, so the database still opens even when a
		// table was not created.
		try {
			db.execSQL(CREATE_TABLE_BATTERY_OPTIMIZE);
			db.execSQL(CREATE_TABLE_BATTERY_POWEROFF);
		}catch (SQLException e) {
			Log.e("onCreate", "SQLException", e);
		}
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("oldVersion", "oldVersion="+oldVersion);
		Log.e("newVersion", "newVersion="+newVersion);
		// IF EXISTS lets the drop succeed when a table is absent, for example after an earlier
		// create failed.
		db.execSQL("DROP TABLE IF EXISTS BatteryOptimization");
		db.execSQL("DROP TABLE IF EXISTS BatteryPoweroff");
		onCreate(db);
	}
}
