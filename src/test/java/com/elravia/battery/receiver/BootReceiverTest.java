/*
 * Sends BOOT_COMPLETED to the app and checks what the boot receiver does with the "RunBoot"
 * preference and the device's root state: it may ask su, then schedules a wakeup alarm that starts
 * BatteryService with the Init flag. Each test first resets the device copy, the control manager,
 * the callback registry and the receiver's once-per-process flag, so each run behaves like a fresh
 * boot. The work runs off the main thread, so tests poll for the alarm instead of checking at
 * once.
 */
package com.elravia.battery.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.MainThread;
import com.elravia.battery.control.CallbackRegistry;
import com.elravia.battery.service.BatteryService;
import com.elravia.host.DeviceRoot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** J22: BOOT_COMPLETED with "RunBoot" on checks root and starts the service by alarm. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	private Application app;

	@Before
	public void freshDevice() {
		app = RuntimeEnvironment.getApplication();
		DeviceRoot.useCopy();
		BatteryApplication.app.setControlManager(null);
		CallbackRegistry.instance = null;
		// one BootCheckTask per process: a new boot for every test
		ReflectionHelpers.setStaticField(BatterySaverBootReceiver.class, "started", false);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void boot(boolean runBoot) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("RunBoot", runBoot)
				.putInt("ModeId", 2).putInt("ModeId_2", 2).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	private void waitForAlarm() {
		// MainThread.await returns false when the condition never holds; the failure message then
		// lists the shell commands sent so far, showing where boot stopped.
		if (!MainThread.await(() -> alarms().peekNextScheduledAlarm() != null)) {
			fail("no alarm; shell log " + DeviceRoot.commands());
		}
	}

	@Test
	public void rootedBootAsksForRootThenStartsTheServiceByAlarm() {
		boot(true);
		waitForAlarm();

		// Checks for an element equal to "su" among the shell lines, with the whole log as the
		// failure message.
		assertTrue(DeviceRoot.commands().toString(), DeviceRoot.commands().contains("su"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// The alarm's PendingIntent keeps the intent it will fire; that intent must target
		// BatteryService and carry Init=true.
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BatteryService.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getBooleanExtra("Init", false));
	}

	@Test
	public void withoutRootTheAlarmIsSetWithoutSu() {
		// With none of these three su paths present, the alarm must still come but without any su
		// command.
		for (String su : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
			DeviceRoot.file(su).delete();
		}
		boot(true);
		waitForAlarm();
		assertFalse(DeviceRoot.commands().contains("su"));
	}

	@Test
	public void rootedBootWithAModeNeverConfiguredStillStartsTheService() {
		// Only RunBoot is written and no ModeId is set, yet the alarm must still be scheduled and
		// no su command sent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("RunBoot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitForAlarm();
		assertFalse(DeviceRoot.commands().contains("su"));
	}

	@Test
	public void runBootOffDoesNothing() throws InterruptedException {
		boot(false);
		// Nothing here can be awaited, so the test gives background work 1.5 s of real time and
		// then drains the main looper before checking that no alarm exists.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
