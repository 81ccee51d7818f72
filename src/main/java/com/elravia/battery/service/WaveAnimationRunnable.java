/*
 * Posts message 4 to refresh the service views. Then, when currentScreen is 0, it waits 800 ms and
 * posts message 5 once for each mode view index, 35 ms apart, which starts their animations in
 * sequence. Because it sleeps, it needs a thread other than the handler's. Interruptions are
 * printed and the sequence continues.
 */
package com.elravia.battery.service;

import com.common.util.HandlerUtils;

final class WaveAnimationRunnable
  implements Runnable
{
  final BatteryService service;

  WaveAnimationRunnable(BatteryService service)
  {
    this.service = service;
  }

  public final void run()
  {
    HandlerUtils.sendMessage(service.handler, 4);
    if (service.currentScreen == 0)
    {
      try
      {
        Thread.sleep(800L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      for (int i = 0; i < service.modeViewIds.length; i++) {
        HandlerUtils.sendMessage(service.handler, 5, i);
        try {
          Thread.sleep(35L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
