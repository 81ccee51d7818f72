/*
 * Drives the switch tab of the main screen under Robolectric and checks that each quick tile,
 * settings row, dialog choice and the brightness bar changes the matching system setting. Before
 * the test the mode controllers are cleared and GuiRig sets up the phone. Tiles are found by the
 * SettingItem type in their tag, and rows by their title text. The single test relies on its
 * order: the Wi-Fi row is clicked after the Wi-Fi tile turned Wi-Fi on, so the row turning it off
 * proves that it toggles.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elravia.base.ui.HorizontalPager;
import com.elravia.battery.R;
import com.elravia.battery.modes.MobileDataPhone;
import com.elravia.battery.modes.ModeSingletons;
import com.elravia.battery.modes2.SettingItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J7: the switch tab's tiles, rows and dialogs change the phone's settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {

	@Before
	public void freshControllers() {
		// The controllers are static singletons that keep the services of the first application
		// they saw, so clearing them makes them use this test's application.
		ModeSingletons.reset();
		GuiRig.phone();
	}

	private static View tile(SwitchActivity activity, int type) {
		// Walks the quick layout slots in order and returns the first view whose tag is a
		// SettingItem of the wanted type; an id of -1 marks a slot with no view and is skipped.
		for (int id : activity.quickLayoutIds) {
			View v = id == -1 ? null : activity.findViewById(id);
			if (v != null && v.getTag() instanceof SettingItem && ((SettingItem) v.getTag()).getType() == type) {
				return v;
			}
		}
		// Throwing instead of returning null makes a missing tile fail at the lookup rather than
		// with a NullPointerException on the click.
		throw new AssertionError("no tile of type " + type);
	}

	/** A row of the settings list, found by its title. */
	private static View row(SwitchActivity activity, int titleId) {
		ViewGroup rows = activity.findViewById(R.id.settingsLinearLayout);
		// Compares each child's title text with the resolved string, so the lookup follows the
		// current resources; children without a title view are passed over.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(R.id.title_view);
			if (title != null && activity.getString(titleId).equals(title.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		fail("no row " + activity.getString(titleId));
		// Never reached, since fail throws; it only satisfies the compiler.
		return null;
	}

	@Test
	public void tilesRowsAndDialogsChangeTheSystem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		WifiManager wifi = app.getSystemService(WifiManager.class);
		// Wi-Fi, Bluetooth and mobile data all start off, so each tile click below must turn its
		// setting on.
		wifi.setWifiEnabled(false);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
		// Installed before the activity opens, because install clears MobileDataMode's instance
		// and the mode must then look up this manager.
		MobileDataPhone mobileData = MobileDataPhone.install(app);
		SwitchActivity activity = (SwitchActivity) GuiRig.tab(GuiRig.main(new Intent()), R.id.switchTabButton);

		tile(activity, 1).performClick();
		assertTrue(wifi.isWifiEnabled());
		tile(activity, 6).performClick();
		assertEquals(BluetoothAdapter.STATE_ON, bluetooth.getState());
		tile(activity, 14).performClick();
		// Reads the field that the tile's setMobileDataEnabled call wrote.
		assertTrue(mobileData.enabled);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.BATTERY_WIDGET_UPDATE_ACTION".equals(i.getAction())));

		// GPS can only be switched in the location settings
		tile(activity, 2).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		tile(activity, 3).performClick();
		// The dialog opened by the sound tile is the latest one shown, and its silent entry must
		// set the ringer.
		ShadowDialog.getLatestDialog().findViewById(R.id.silentLinearLayout).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, app.getSystemService(AudioManager.class).getRingerMode());
		tile(activity, 7).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout1).performClick();
		// This entry of the timeout dialog must store 15000 ms.
		assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));

		// the rows below the tiles are DefaultHandler rows
		row(activity, R.string.auto_rotate).performClick();
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
		row(activity, R.string.wifi).performClick();
		// Wi-Fi is on from the tile click above, so this row click must turn it off again; the
		// mobile data row below works the same way.
		assertTrue(!wifi.isWifiEnabled());
		row(activity, R.string.mobile_data).performClick();
		assertFalse(mobileData.enabled);

		SeekBar brightness = activity.findViewById(R.id.brightnessSeekBar);
		brightness.setProgress(100);
		// setProgress does not run the stop-tracking callback, so the test calls it as a finger
		// lift would; the brightness is expected to be written after 100 ms of main-looper time.
		activity.onStopTrackingTouch(brightness);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));

		HorizontalPager pager = activity.findViewById(R.id.switchHorizontalPager);
		assertTrue(pager.getChildCount() >= 2);
	}
}
