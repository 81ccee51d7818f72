package com.elravia.battery.service;

import com.elravia.battery.BatteryConstants;

final class GuardedUpdateTask implements Runnable {
	final BatteryService service;
	
	public GuardedUpdateTask(BatteryService service) {
		this.service = service;
	}

	/** Updates with the last known level; exceptions are caught and printed. */
	@Override
	public final void run() {
		// Does nothing while notifications are disabled. Otherwise it reuses lastLevel without
		// reading a new value.
		if (!BatteryConstants.notificationsEnabled) {
			return;
		}
		
		try {
			service.updateNotification(service.lastLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
