/*
 * Checks what OptimizeActivity shows for the battery and the CPU inside BatteryManagerActivity.
 * Values come two ways. A sent ACTION_BATTERY_CHANGED broadcast is awaited through displayedLevel,
 * because its receiver runs on the main looper. Files under the device root are read on a 10 s
 * timer that idleFor moves forward. Each test calls GuiRig.phone and then opens the tab fresh.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elravia.base.ui.GraphView;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.MainThread;
import com.elravia.battery.R;
import com.elravia.host.DeviceRoot;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the powersave tab shows the battery status from the broadcast and from the device; J11 draws it. */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {

	private OptimizeActivity optimize;

	@Before
	public void setUp() {
		GuiRig.phone();
		// A fresh process shows °C; the settings tests leave the static Fahrenheit flag set.
		BatteryConstants.fahrenheitTemp = false;
	}

	private void openPowersaveTab() {
		// The activity that is current right after setup is taken to be the powersave tab.
		optimize = (OptimizeActivity) GuiRig.main(new Intent()).getLocalActivityManager()
				.getCurrentActivity();
	}

	private String text(int id) {
		return ((TextView) optimize.findViewById(id)).getText().toString();
	}

	private static void write(String devicePath, String value) throws IOException {
		// Overwrites the file in the device root copy with the value followed by a newline.
		try (FileWriter writer = new FileWriter(DeviceRoot.file(devicePath))) {
			writer.write(value + "\n");
		}
	}

	@Test
	public void broadcastAndDeviceValuesAreShown() {
		openPowersaveTab();
		// The temperature 305 is in tenths of a degree, so the tab shows 30.5. The voltage 4100 is
		// shown as it is, with its unit.
		optimize.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
		// A displayedLevel of 57 shows that the receiver has run. The await result is not checked,
		// so a timeout shows up as failed asserts.
		MainThread.await(() -> optimize.displayedLevel == 57);

		assertEquals(57, optimize.progressWidget.getCurrentValue());
		assertEquals(optimize.getString(R.string.battery_status_charging) + " "
				+ optimize.getString(R.string.battery_status_charging_usb), text(R.id.status));
		assertEquals(optimize.getString(R.string.battery_health_overheat), text(R.id.health));
		assertEquals("4100 " + optimize.getString(R.string.battery_voltage_units), text(R.id.voltage));
		assertEquals("30.5" + optimize.getString(R.string.battery_temperature_units),
				text(R.id.temperature));
		// the CPU clock comes from the device's scaling_cur_freq
		assertEquals("1026MHz", text(R.id.cpu));

		// every 10 s the tab reads the battery itself from the device's power_supply files
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After 10 s the device files replace the broadcast values: level 76, discharging, good,
		// 3987 and 31.2.
		assertEquals(76, optimize.progressWidget.getCurrentValue());
		assertEquals(optimize.getString(R.string.battery_status_discharging), text(R.id.status));
		assertEquals(optimize.getString(R.string.battery_health_good), text(R.id.health));
		assertEquals("3987 " + optimize.getString(R.string.battery_voltage_units), text(R.id.voltage));
		assertEquals("31.2" + optimize.getString(R.string.battery_temperature_units),
				text(R.id.temperature));
	}

	@Test
	public void temperaturesBelowZeroKeepTheSignOnTheWholeValue() {
		openPowersaveTab();
		// LogInfoActivity is set up so that its static tempQueue records each temperature.
		Robolectric.buildActivity(LogInfoActivity.class).setup();
		// -5.5 °C, then -0.5 °C; the level marks each broadcast as handled
		for (int t : new int[] { -55, -5 }) {
			// The level -t is 55 and then 5, different in each round, so the await can tell the
			// rounds apart.
			optimize.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, -t).putExtra(BatteryManager.EXTRA_TEMPERATURE, t));
			MainThread.await(() -> optimize.displayedLevel == -t);
			// t / 10.0 gives -5.5 and -0.5. At -0.5 the whole-degree part is 0 and carries no sign
			// of its own.
			assertEquals(t / 10.0 + optimize.getString(R.string.battery_temperature_units), text(R.id.temperature));
			// The last graph point must hold the same value as the text.
			GraphView.GraphViewData[] drawn = LogInfoActivity.tempQueue.getResetXValueQueueData();
			assertEquals(t / 10.0, drawn[drawn.length - 1].valueY, 0.001);
		}
	}

	@Test
	public void deviceChargerOnBothAcAndUsbCountsAsAc() throws IOException {
		write("/sys/class/power_supply/battery/status", "Charging");
		write("/sys/class/power_supply/ac/online", "1");
		// Charging with both ac and usb online; once the 10 s timer reads these files, the status
		// must name AC.
		write("/sys/class/power_supply/usb/online", "1");
		openPowersaveTab();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertEquals(optimize.getString(R.string.battery_status_charging) + " "
				+ optimize.getString(R.string.battery_status_charging_ac), text(R.id.status));
	}

	@Test
	public void cpuRowIsHiddenWhenTheDeviceReportsNoClock() {
		// With scaling_cur_freq deleted there is no clock to show, so the CPU row must be GONE.
		DeviceRoot.file("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").delete();
		openPowersaveTab();
		optimize.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50));
		MainThread.await(() -> optimize.displayedLevel == 50);

		assertEquals(View.GONE, optimize.cpuLabelLayout.getVisibility());
	}
}
