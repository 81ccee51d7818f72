/*
 * Runs BatteryService through ServiceRig and checks three reactions: a charge sound when the plug
 * state changes with the charger tip on, Wi-Fi turned off a set time after it disconnects, and a
 * notice plus a database row when the level rises on battery. Battery readings come from
 * ServiceRig.battery, and time moves forward by idling the main looper. The media player hooks are
 * static, so they are reset after each test.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static com.elravia.battery.service.ServiceRig.battery;
import static com.elravia.battery.service.ServiceRig.prefs;
import static com.elravia.battery.service.ServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.elravia.battery.R;
import com.elravia.battery.db.BatteryDao;
import com.elravia.battery.gui.dialog.BeepDialog;
import com.elravia.battery.modes.WifiController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J20: charge sounds, the Wi-Fi idle tip and the "power improved" notice. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndTipsTest {

	@After
	public void resetPlayers() {
		// The create listener and media info provider set in a test are static and would otherwise
		// carry over into later tests.
		ShadowMediaPlayer.resetStaticState();
	}

	/**
	 * Counts players in STARTED, the state a played sound leaves behind.
	 */
	private static int playing(List<ShadowMediaPlayer> players) {
		int count = 0;
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void plugChangeWithTheChargeTipPlaysTheSound() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every data source gets a default media info, so players can be prepared for any sound
		// without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// Ring and notification volume are both set to 5, so neither stream is at zero.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		ServiceRig rig = new ServiceRig();
		BatteryService service = rig.start();
		// the beep dialog's "charger status" switch
		new BeepDialog(service).findViewById(R.id.chargerStatusRelativeLayout).performClick();

		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		// A repeated discharging reading is no plug change, so nothing may play; the charging
		// reading on USB that follows must start exactly one player.
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals(0, playing(players));
		battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(1, playing(players));
	}

	@Test
	public void wifiDisconnectTurnsWifiOffAfterTheChosenDelay() {
		// Tip type 4 is traced below: Wi-Fi is still on after 9 minutes and off after 10.
		prefs().edit().putInt("WifiTipType", 4).commit();
		ServiceRig rig = new ServiceRig();
		rig.start();
		WifiController.getInstance().setWifiEnabled(true);

		// A DISCONNECTED Wi-Fi network info, sent as the "networkInfo" extra of
		// CONNECTIVITY_ACTION, is what starts the delay.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertEquals(WifiManager.WIFI_STATE_ENABLED, WifiController.getInstance().getWifiState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(WifiManager.WIFI_STATE_DISABLED, WifiController.getInstance().getWifiState());
	}

	private static int optimizationRows() {
		// Opens its own DAO, counts the optimization rows and closes both the cursor and the DAO,
		// so counting does not hold the database open.
		BatteryDao dao = new BatteryDao(app());
		dao.open();
		Cursor rows = dao.queryOptimization();
		int count = rows.getCount();
		rows.close();
		dao.close();
		return count;
	}

	@Test
	public void levelRiseOnBatteryRecordsTheGainAndNotifies() {
		ServiceRig rig = new ServiceRig();
		rig.start();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		// A rise from 40 to 41 while charging on AC must not notify.
		battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertNull(shadowOf(manager).getNotification(R.string.important_tips));
		// Taken as a baseline, since rows from earlier tests may already exist.
		int rows = optimizationRows();

		// Going from 41 to 45 while discharging is a rise on battery: it must notify and add
		// exactly one row.
		battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertNotNull(shadowOf(manager).getNotification(R.string.important_tips));
		assertEquals(rows + 1, optimizationRows());
	}
}
