package com.elravia.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.elravia.battery.control.RootShell;
import com.elravia.host.DeviceRoot;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's root shell talks to the device stand-in's shell on a pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {

	@Test
	public void suIsGrantedAndCommandsReachTheDevice() throws Exception {
		DeviceRoot.useCopy();
		RootShell shell = new RootShell();
		// as BatteryService does: su once the shell has answered its start command
		shell.setExitListener(shell::requestRoot);
		assertTrue(MainThread.await(shell::isRootGranted));

		String command = "echo 1 > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
		shell.sendCommand(command + "\r");
		shell.sendCommand("sync;reboot -p\r");
		assertTrue(MainThread.await(() -> DeviceRoot.commands().size() == 4));

		assertEquals(Arrays.asList("export PATH=/data/local/bin:$PATH", "su", command, "sync;reboot -p"),
				DeviceRoot.commands());
		assertEquals("1\n", new String(Files.readAllBytes(
				DeviceRoot.file("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq").toPath())));
	}
}
