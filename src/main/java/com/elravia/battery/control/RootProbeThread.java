/*
 * Sends the su command through RootShell on a thread of its own.
 */
package com.elravia.battery.control;

final class RootProbeThread extends Thread {
	final RootShell shell;

	RootProbeThread(RootShell rootShell) {
		super();
		shell = rootShell;
	}

	@Override
	public final void run() {
		shell.sendCommand("su\r");
	}

}
