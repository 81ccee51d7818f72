package com.elravia.battery.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagTest {
	@Test
	public void diag() {
		GuiRig.phone();
		LogInfoActivity log = Robolectric.buildActivity(LogInfoActivity.class).setup().get();
		for (Object w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) System.out.println("STEP rec " + ((org.robolectric.shadows.ShadowApplication.Wrapper) w).broadcastReceiver);
		System.out.println("STEP q " + LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		log.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 357));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("STEP q " + LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		GuiRig.await(() -> LogInfoActivity.tempQueue.getResetXValueQueueData().length > 1);
		System.out.println("STEP qa " + LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		System.out.println("STEP qb " + LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		try { new LogInfoBatteryReceiver(log).onReceive(log, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)); } catch (Throwable t) { t.printStackTrace(System.out); }
		System.out.println("STEP q " + LogInfoActivity.tempQueue.getResetXValueQueueData().length);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012).putExtra(BatteryManager.EXTRA_TEMPERATURE, 357));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("STEP q " + LogInfoActivity.tempQueue.getResetXValueQueueData().length);
	}
}
