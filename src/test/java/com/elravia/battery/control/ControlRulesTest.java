/*
 * Checks rules the power modes rest on: the labels of FrequencyTime, the commands BatteryOptimizer
 * queues for a ModeConfig, and which listener RootShell sends command results to. The queue tests
 * clear the CpuController and BatteryOptimizer singletons and take a fresh device root copy first,
 * so state left by another test cannot reach them. Queued commands are compared only by substring.
 */
package com.elravia.battery.control;

import com.elravia.battery.MainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elravia.battery.modes2.ModeConfig;
import com.elravia.host.DeviceRoot;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the power modes rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {

	/**
	 * Polls the queue until it is empty and keeps each entry's command text in poll order, so the
	 * next run starts with an empty queue.
	 */
	private static List<String> drain(EntryQueue queue) {
		List<String> commands = new ArrayList<String>();
		while (!queue.isEmpty()) {
			commands.add(queue.poll().getCommand());
		}
		return commands;
	}

	@Test
	public void deepSleepIsNamed() {
		// Frequencies are in kHz, as the labels show: 0 is Deep Sleep, 1200000 prints as 1.2 GHz
		// and 800000 as 800 MHz.
		assertTrue(new FrequencyTime(0, 5000).toString().startsWith("Deep Sleep "));
		assertTrue(new FrequencyTime(1200000, 5000).toString().startsWith("1.2 GHz "));
		assertTrue(new FrequencyTime(800000, 5000).toString().startsWith("800 MHz "));
	}

	/** Governor, ondemand tuning and the Wi-Fi scan interval (its command is a hidden literal). */
	@Test
	public void modeQueueFollowsTheModeConfig() {
		DeviceRoot.useCopy();
		// With the instance fields cleared, getInstance builds new objects against the fresh
		// device root.
		CpuController.instance = null;
		BatteryOptimizer.instance = null;
		EntryQueue queue = new EntryQueue();
		// With ondemand and the arguments true, true, 180, four commands come out in order: the
		// governor, the values 10000 and 65, and 180 last. The powersave run, with the second flag
		// false, gives only the governor.
		BatteryOptimizer.getInstance().applyOptimizations(queue, new ModeConfig(6, "", 0, 0, "ondemand", 4), true, true, 180);
		List<String> ondemand = drain(queue);
		assertEquals(4, ondemand.size());
		assertTrue(ondemand.get(0).contains(" ondemand > "));
		assertTrue(ondemand.get(1).contains(" 10000 > "));
		assertTrue(ondemand.get(2).contains(" 65 > "));
		assertTrue(ondemand.get(3).endsWith(" 180"));

		BatteryOptimizer.getInstance().applyOptimizations(queue, new ModeConfig(2, "", 0, 0, "powersave", 4), true, false, 180);
		List<String> powersave = drain(queue);
		assertEquals(1, powersave.size());
		assertTrue(powersave.get(0).contains(" powersave > "));
	}

	/** With I/O not limited, an mtd block whose scheduler file lists the mode's scheduler first gets it too. */
	@Test
	public void mtdSchedulerListedFirstIsSet() throws Exception {
		DeviceRoot.useCopy();
		CpuController.instance = null;
		BatteryOptimizer.instance = null;
		File mtd = DeviceRoot.file("/sys/block/mtdblock0/queue/scheduler");
		mtd.getParentFile().mkdirs();
		// cfq is the bracketed, active entry and noop is listed first; the test expects that to be
		// enough for noop to be written.
		Files.write(mtd.toPath(), "noop deadline [cfq]\n".getBytes());
		EntryQueue queue = new EntryQueue();
		BatteryOptimizer.getInstance().applyOptimizations(queue, new ModeConfig(6, "noop", 0, 0, "", 4), false, false, 0);
		List<String> commands = drain(queue);
		// The command list is the failure message, so a miss shows what was queued.
		assertTrue(commands.toString(), commands.stream().anyMatch(c -> c.endsWith(" noop > /sys/block/mtdblock0/queue/scheduler")));
	}

	/** A service running the mode queue (J4) and a screen waiting for the su result. */
	static final class QueueService extends Service implements UpdateListener {
		/**
		 * Counts the onUpdate calls the shell delivers to the service.
		 */
		int updates;
		public IBinder onBind(Intent intent) { return null; }
		public void onUpdate() { updates++; }
		public void onStateChanged(boolean granted, boolean stopped) { }
	}

	@Test
	public void commandUpdatesStayWithTheServiceWhenAScreenBinds() throws Exception {
		DeviceRoot.useCopy();
		RootShell shell = new RootShell();
		QueueService service = new QueueService();
		final boolean[] screenGranted = new boolean[1];
		final int[] screenUpdates = new int[1];
		shell.setShellCallback(service);
		// The service is registered first and the screen listener second. The test expects state
		// changes to reach the screen while updates stay with the service.
		shell.setShellCallback(new UpdateListener() {
			public void onUpdate() { screenUpdates[0]++; }
			public void onStateChanged(boolean granted, boolean stopped) { screenGranted[0] = granted; }
		});
		// as BatteryService does: su once the shell has answered its start command
		shell.setExitListener(shell::requestRoot);
		// The command is sent only after the screen has seen su granted.
		assertTrue(MainThread.await(() -> screenGranted[0]));
		shell.sendCommand("echo 1 > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\r");
		assertTrue(MainThread.await(() -> service.updates == 1));
		// The screen's listener must see no update for the command.
		assertEquals(0, screenUpdates[0]);
	}
}
