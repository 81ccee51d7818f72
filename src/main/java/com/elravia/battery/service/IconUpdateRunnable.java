package com.elravia.battery.service;

import com.common.util.HandlerUtils;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.util.BatteryHelper;

final class IconUpdateRunnable
  implements Runnable
{
  final BatteryService service;

  IconUpdateRunnable(BatteryService service)
  {
    this.service = service;
  }

  public final void run()
  {
    // j indexes the icon arrays. The readSysValue result is capped at 100, but the computed
    // fallback is not.
    if (!BatteryConstants.notificationsEnabled) {
      service.stopNotification();
    } else {
      int i = BatteryExec.getInstance().getLastBatteryLevel() * 100 / BatteryService.fullCapacity;
      int j;
      if (BatteryConstants.onePercent) {
        j = BatteryHelper.readSysValue();
        if (j >= 0) {
          if (j > 100)
            j = 100;
        }
        else
          j = i;
      }
      else {
        j = i;
      }
      service.lastLevel = j;

      // notificationType chooses the icon set. 0 or an unknown value uses the default icons.
      if (BatteryConstants.notificationType != 0)
        if (BatteryConstants.notificationType == 2)
          service.statusNotification.icon = BatteryConstants.greenStatIcons[j];
        else if (BatteryConstants.notificationType == 3)
          service.statusNotification.icon = BatteryConstants.orangeStatIcons[j];
        else if (BatteryConstants.notificationType == 1)
          service.statusNotification.icon = BatteryConstants.whiteStatIcons[j];
        else if (BatteryConstants.notificationType == 4)
          service.statusNotification.icon = BatteryConstants.blueStatusIcons[j];
        else if (BatteryConstants.notificationType == 5)
          service.statusNotification.icon = BatteryConstants.helloKittyDigitIcons[j];
        else
          service.statusNotification.icon = BatteryConstants.defaultStatIcons[j];
      else
        service.statusNotification.icon = BatteryConstants.defaultStatIcons[j];
      // Posts the level as message 2 so the level text is updated on the handler's thread.
      HandlerUtils.sendMessage(service.handler, 2, service.lastLevel);
      service.startNotification(service.statusNotification);
    }
  }
}
