/*
 * Refreshes the battery info, then reposts service.statusRunnable after refreshIntervalMs on the
 * service handler. When statusRunnable is this object, this makes a repeating loop.
 */
package com.elravia.battery.service;

final class PeriodicRefreshRunnable
  implements Runnable
{
  final BatteryService service;

  PeriodicRefreshRunnable(BatteryService service)
  {
    this.service = service;
  }

  public final void run() {
    service.refreshBatteryInfo();
    service.handler.postDelayed(service.statusRunnable, service.refreshIntervalMs);
  }
}
