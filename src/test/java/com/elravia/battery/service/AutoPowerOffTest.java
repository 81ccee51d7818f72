/*
 * Checks that BatteryService, started with root, powers the phone off once the level drops below
 * the saved threshold on battery. It must write one power-off row, send the chosen command through
 * the root shell and switch the preference off so the action fires only once. shellSince(from)
 * returns only the shell lines sent after the rig started, and poweroffRows counts the table's
 * rows.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static com.elravia.battery.service.ServiceRig.battery;
import static com.elravia.battery.service.ServiceRig.prefs;
import static com.elravia.battery.service.ServiceRig.shellSince;
import static com.elravia.battery.service.ServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.os.BatteryManager;

import com.elravia.battery.db.BatteryDao;
import com.elravia.host.DeviceRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J16, service side: power-off at the chosen level while the phone runs on battery. */
@RunWith(RobolectricTestRunner.class)
public class AutoPowerOffTest {

	private static int poweroffRows() {
		BatteryDao dao = new BatteryDao(app());
		dao.open();
		Cursor cursor = dao.queryPoweroff();
		int count = cursor.getCount();
		cursor.close();
		dao.close();
		return count;
	}

	@Test
	public void onBatteryAtTheLevelWritesTheRowAndSendsTheChosenCommand() {
		// as PoweroffSettingsActivity saves it: on, 15 %, method 2 (poweroff -f)
		prefs().edit().putBoolean("Poweroff", true).putInt("PoweroffBatteryLevel", 15)
				.putInt("PoweroffBatteryCommandTypeKey", 2).commit();
		ServiceRig rig = new ServiceRig();
		rig.startRooted();
		int from = DeviceRoot.commands().size();
		// the database helper is static, so rows of earlier tests may stand
		int rows = poweroffRows();

		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// Neither 20 % on battery nor 15 % while charging may send a command or add a row.
		battery(15, BatteryManager.BATTERY_STATUS_CHARGING, 2);
		assertEquals(new ArrayList<String>(), shellSince(from));
		assertEquals(rows, poweroffRows());

		battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// 14 % on battery is below the threshold, and method 2 must send "sync;poweroff -f".
		waitFor("the power-off command", () -> shellSince(from).contains("sync;poweroff -f"));
		assertEquals(rows + 1, poweroffRows());
		// The default is true, so reading false proves the service cleared the stored value.
		assertFalse(prefs().getBoolean("Poweroff", true));

		// cleared: a later reading below the level sends nothing more
		battery(13, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// One row still standing shows the cleared preference stopped a second power-off.
		assertEquals(rows + 1, poweroffRows());
	}

}
