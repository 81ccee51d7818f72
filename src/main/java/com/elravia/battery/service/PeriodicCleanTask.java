/*
 * Runnable that cleans memory through BatteryService and then posts the service's
 * modeTimeoutRunnable, not itself, on the service handler after modeIntervalMs.
 */
package com.elravia.battery.service;

final class PeriodicCleanTask implements Runnable {
	final BatteryService service;
	
	PeriodicCleanTask(BatteryService service) {
		this.service = service;
	}
	
	public final void run() {
		service.cleanMemoryQuietly();
		// The refresh runs first. A zero or negative interval stops rescheduling.
		if(service.modeIntervalMs > 0) {
			service.handler.postDelayed(service.modeTimeoutRunnable, service.modeIntervalMs);
		}
	}
}
