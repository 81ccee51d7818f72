/*
 * Wraps the two battery history tables in insert, delete and query calls over one SQLiteDatabase
 * handle. open() must run first. Until it fetches a writable database from the shared helper, the
 * insert and delete methods return -1, and the query methods have no such check, so they need
 * open() to have run. close() shuts both the database and the helper, and that helper is shared
 * through DatabaseBase across every instance.
 */
package com.elravia.battery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class BatteryDao extends DatabaseBase {
	private SQLiteDatabase database;
	private Context context;
	
	/**
	 * Reuses the helper held in DatabaseBase's static field, so every DAO shares the helper built
	 * with the first context ever passed in.
	 */
	public BatteryDao(Context context) {
		this.context = context;
		dbHelper = getDbHelper(context);
	}
	
	public final long insertOptimization(int levelFrom, int levelTo, int modeType, long time) {
		if (database == null) return -1;
		
		ContentValues cv = new ContentValues();
		cv.put("battery_level_from", levelFrom);
		cv.put("battery_level_to", levelTo);
		cv.put("battery_time", time);
		cv.put("battery_mode_type", modeType);

		// insert returns the new row id, or -1 if SQLite rejects the row, so callers get the same
		// -1 for a failed insert as for an unopened DAO.
		return database.insert("BatteryOptimization", null, cv);
	}

	public final long insertPoweroff(int level, long time) {
		if (database == null) return -1;
		
		ContentValues cv = new ContentValues();
		cv.put("poweroff_battery_level", level);
		cv.put("poweroff_battery_time", time);

		return database.insert("BatteryPoweroff", null, cv);
	}
	
	public final BatteryDao open() {

		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public final void close() {
		if (database != null) {
			database.close();
		}
		
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public final int deleteOptimization() {
		if (database == null) return -1;
		// The condition matches every row with a positive autoincrement id, so this clears the
		// table and returns how many rows were removed.
		return database.delete("BatteryOptimization", " _id > 0", null);
	}
	
	public final int deletePoweroff() {
		if (database == null) return -1;
		return database.delete("BatteryPoweroff", " _id > 0", null);
	}
	
	public final Cursor queryOptimization() {
		// Null columns select all columns, and ordering by _id descending puts the most recently
		// inserted row first.
		return database.query("BatteryOptimization", null, null, null, null, null, "_id desc");
	}
	
	public final Cursor queryPoweroff() {
		return database.query("BatteryPoweroff", null, null, null, null, null, "_id desc");
	}
}
