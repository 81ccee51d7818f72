/*
 * Checks the Clean button on the floating panel. With a root shell it must send kill -15 for the
 * background processes the cleaner picks and report a free event to the server; before su answers
 * it must send no kills at all. process builds a RunningAppProcessInfo and, on request, installs a
 * matching package, so the cleaner sees installed, missing, system and filtered apps.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static com.elravia.battery.service.ServiceRig.shellSince;
import static com.elravia.battery.service.ServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elravia.battery.R;
import com.elravia.host.DeviceRoot;
import com.elravia.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19: the panel's Clean button kills background apps through the root shell. */
@RunWith(RobolectricTestRunner.class)
public class MemoryCleanTest {

	/**
	 * The package is installed only when installed is true, and system sets FLAG_SYSTEM on its
	 * ApplicationInfo; the process lists its own name as its only package.
	 */
	private static RunningAppProcessInfo process(String name, int pid, int importance, boolean installed, boolean system) {
		if (installed) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(app().getPackageManager()).installPackage(info);
		}
		RunningAppProcessInfo process = new RunningAppProcessInfo(name, pid, new String[] {name});
		process.importance = importance;
		return process;
	}

	@Test
	public void cleanKillsTheBackgroundAppsMemoryCleanerSelects() {
		// Five processes cover the cases: 2101 installed in the background, 2102 in the background
		// with no package, 2103 a system app in the background, 2104 in the foreground, and 2105
		// an empty system process named in AppFilter.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				process("com.example.game", 2101, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, true, false),
				process("com.android.music", 2102, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false, false),
				process("com.android.phone", 2103, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, true, true),
				process("com.example.chat", 2104, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, true, false),
				process("com.android.email", 2105, RunningAppProcessInfo.IMPORTANCE_EMPTY, true, true)));
		// the app filter as AppFilterActivity saves it
		ServiceRig.prefs().edit().putString("AppFilter", "com.android.email/Email,").commit();
		StandInServer server = StandInServer.start();
		try {
			ServiceRig rig = new ServiceRig();
			// startRooted gives a root shell, and from marks where this test's shell lines begin.
			BatteryService service = rig.startRooted();
			int from = DeviceRoot.commands().size();

			service.dialogView.findViewById(R.id.cleanButton).performClick();
			// Waits for at least three new lines; the loop below keeps only the lines that start
			// with kill.
			waitFor("the kill commands", () -> shellSince(from).size() >= 3);

			List<String> kills = new ArrayList<String>();
			for (String line : shellSince(from)) {
				if (line.startsWith("kill")) {
					kills.add(line.trim());
				}
			}
			// The order follows the process list; 2103, the system background app, and 2104, the
			// foreground one, are left alive.
			assertEquals(Arrays.asList("kill -15 2101", "kill -15 2102", "kill -15 2105"), kills);
			// After the kills, the cleaner must report the free event for this app's own package.
			waitFor("the free event", () -> server.secureRequests().contains(
					"GET www.battery-cloud.example/cloud/event.php?type=free&packagename=com.elravia.battery"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void cleanBeforeSuAnswersQueuesNoKillsThatRunLater() {
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				process("com.example.game", 2101, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, true, false)));
		ServiceRig rig = new ServiceRig();
		// start, unlike startRooted, leaves su without an answer.
		BatteryService service = rig.start();

		// su has not answered yet, so there is no root shell to send kills to
		service.dialogView.findViewById(R.id.cleanButton).performClick();
		// Waiting for the first mode change gives the start-up queue time to run through the root
		// shell, so any queued kill would have been sent by then.
		waitFor("start-up queue through the root shell", () -> ServiceRig.modeChanges() >= 1);
		assertFalse(DeviceRoot.commands().toString(), DeviceRoot.commands().stream().anyMatch(line -> line.startsWith("kill")));
	}
}
