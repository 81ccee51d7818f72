/*
 * Runnable that asks BatteryService to check for a cloud update and then schedules itself again on
 * the service's handler, so a single post starts a repeating cycle.
 */
package com.elravia.battery.service;

final class CloudCheckTask implements Runnable
{
  final BatteryService service;

  CloudCheckTask(BatteryService service)
  {
    this.service = service;
  }

  public final void run() {
    service.checkCloudUpdate();
    // Reposts itself every 12 hours (43,200,000 ms) until its callbacks are removed from the
    // handler.
    service.handler.postDelayed(this, 43200000L);
  }
}
