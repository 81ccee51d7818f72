/*
 * Checks that BatteryService applies a saved power mode by sending that mode's commands to the
 * root shell of the test device. Each test first saves preferences, then starts the service with
 * ServiceRig.startRooted, which waits for the start-up broadcast. It notes how long the shell log
 * is at that point and triggers a mode change, either through start-intent extras or by clicking a
 * row of the service's panel. It then waits for a second CHANGED_MODE broadcast and compares the
 * shell lines logged since then with the list modeCommands builds on its own from the same
 * preferences.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static com.elravia.battery.service.ServiceRig.modeChanges;
import static com.elravia.battery.service.ServiceRig.prefs;
import static com.elravia.battery.service.ServiceRig.shellSince;
import static com.elravia.battery.service.ServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravia.battery.BatteryManagerActivity;
import com.elravia.battery.R;
import com.elravia.battery.control.BatteryOptimizer;
import com.elravia.battery.control.EntryQueue;
import com.elravia.battery.modes2.ModePrefs;
import com.elravia.host.DeviceRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J4: power modes applied by BatteryService through the root shell of the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PowerModeTest {

	/** The game mode as CustomModeActivity saves it. */
	private static void saveGameMode() {
		// Mode 3's settings are keyed with a "_3" suffix, and KillTime 1 is what later gives a
		// 900000 ms timer. commit() stores the values before the call returns, so the service
		// reads them once it starts.
		prefs().edit().putInt("ModeId_3", 3).putString("CPUPolicy_3", "ondemand").putInt("MaxCPU_3", 1200000)
				.putInt("MinCPU_3", 300000).putString("IOScheduler_3", "deadline").putInt("KillTime_3", 1).commit();
	}

	/** The commands BatteryOptimizer queues for the mode, as the service builds them. */
	private static List<String> modeCommands(int mode) {
		// Runs the optimizer on a fresh queue, so only this mode's commands are in it. The
		// preference fallbacks false, true and 600 take effect only for keys this test never
		// saves.
		EntryQueue queue = new EntryQueue();
		BatteryOptimizer.getInstance().applyOptimizations(queue, ModePrefs.loadMode(prefs(), mode),
				prefs().getBoolean("LimitIO", false), prefs().getBoolean("RunWiFiInterval", true),
				prefs().getInt("WiFiInterval", 600));
		List<String> commands = new ArrayList<String>();
		// Drains the queue in poll order, which is the order the shell is expected to receive the
		// lines, and trims each one to match trimmed().
		while (!queue.isEmpty()) {
			commands.add(queue.poll().getCommand().trim());
		}
		return commands;
	}

	/**
	 * Trims shell log lines so that stray whitespace does not break the list equality with
	 * modeCommands.
	 */
	private static List<String> trimmed(List<String> lines) {
		List<String> result = new ArrayList<String>();
		for (String line : lines) {
			result.add(line.trim());
		}
		return result;
	}

	@Test
	public void changeModeExtrasSendTheModesCommandsInOrderThenBroadcast() {
		saveGameMode();
		ServiceRig rig = new ServiceRig();
		rig.startRooted();
		// Counting from the log size taken here leaves the start-up queue's commands out of
		// shellSince.
		int from = DeviceRoot.commands().size();

		// startId 2 follows the 1 used by ServiceRig.start. The extras ask for a change to mode 3
		// without touching the panel.
		rig.controller.withIntent(new Intent(app(), BatteryService.class)
				.putExtra("android.intent.extra.CHANGE_MODE", true).putExtra("android.intent.extra.MODE_TYPE", 3))
				.startCommand(0, 2);
		// The start-up run already sent one CHANGED_MODE broadcast, so a count of 2 means the mode
		// 3 queue has finished.
		waitFor("the game mode's broadcast", () -> modeChanges() >= 2);

		List<String> expected = modeCommands(3);
		// Proves that the expected list reflects the saved CPU policy, so the equality below is
		// not between two lists built only from defaults.
		assertTrue(expected.toString(), String.join("\n", expected).contains("ondemand"));
		assertEquals(expected, trimmed(shellSince(from)));
		assertTrue(expected.toString(), expected.stream().anyMatch(c -> c.endsWith("deadline > /sys/block/mmcblk0/queue/scheduler")));
		// The last broadcast sent must be the mode change itself, carrying mode type 3.
		Intent changed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(ServiceRig.CHANGED_MODE, changed.getAction());
		assertEquals(3, changed.getIntExtra("android.intent.extra.EXTRA_CHANGED_MODE_TYPE", 0));
	}

	@Test
	public void panelModeButtonSavesModeIdAndAppliesItWarningOfAnotherKernel() {
		saveGameMode();
		// A stored kernel version that differs from the device's makes applying the mode show the
		// kernel warning toast.
		prefs().edit().putString("KernelVersion", "2.6.35-old").commit();
		ServiceRig rig = new ServiceRig();
		BatteryService service = rig.startRooted();
		int from = DeviceRoot.commands().size();

		service.dialogView.findViewById(R.id.gamemodeLinearLayout).performClick();
		waitFor("the game mode's broadcast", () -> modeChanges() >= 2);

		// The fallback value 1 would show here if the click had not saved the mode.
		assertEquals(3, prefs().getInt("ModeId", 1));
		assertEquals(app().getString(R.string.your_kernel_version_is_different), ShadowToast.getTextOfLatestToast());
		assertEquals(modeCommands(3), trimmed(shellSince(from)));
		assertTrue(service.dialogView.findViewById(R.id.gamemodeLinearLayout).isSelected());
		// the safe-kill timer follows the picked mode's KillTime (1 = 15 min)
		assertEquals(900000L, service.modeIntervalMs);
	}

	@Test
	public void unconfiguredModeOpensTheCustomModeScreenInsteadOfSwitching() {
		ServiceRig rig = new ServiceRig();
		BatteryService service = rig.startRooted();
		int from = DeviceRoot.commands().size();

		// No mode 5 settings are saved in this test, so the click must open the editor instead of
		// switching modes.
		service.dialogView.findViewById(R.id.standbyModeLinearLayout).performClick();

		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(BatteryManagerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("RunCustomActivity", false));
		assertEquals(5, started.getIntExtra("android.intent.extra.MODE_TYPE", 0));
		// ModeId keeps its fallback value, and the shell receives no line at all after start-up.
		assertEquals(1, prefs().getInt("ModeId", 1));
		assertEquals(new ArrayList<String>(), shellSince(from));
	}
}
