/*
 * Computes the battery percentage and applies it to the status notification. With notifications
 * enabled, it chooses the level, stores it in service.lastLevel, sets the icon from the set that
 * notificationType chooses, posts message 2 so the level text matches, and then starts the
 * notification. With notifications disabled it only stops the notification.
 */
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
    // level indexes the icon arrays. The readSysValue result is capped at 100, but the computed
    // fallback is not.
    if (!BatteryConstants.notificationsEnabled) {
      service.stopNotification();
    } else {
      // The last level is scaled against the broadcast scale with integer division. For example,
      // 150 with fullCapacity 200 gives 150*100/200 = 75, and 99 with 200 gives 49.
      int scaledLevel = BatteryExec.getInstance().getLastBatteryLevel() * 100 / BatteryService.fullCapacity;
      int level;
      if (BatteryConstants.onePercent) {
        // A negative reading means the system value is unavailable, and the scaled level is used
        // instead.
        level = BatteryHelper.readSysValue();
        if (level >= 0) {
          if (level > 100)
            level = 100;
        }
        else
          level = scaledLevel;
      }
      else {
        level = scaledLevel;
      }
      // The level is stored before the icon lookup, so message 1 in the handler later rebuilds the
      // notification with the same value.
      service.lastLevel = level;

      // notificationType chooses the icon set. 0 or an unknown value uses the default icons.
      if (BatteryConstants.notificationType != 0)
        if (BatteryConstants.notificationType == 2)
          service.statusNotification.icon = BatteryConstants.greenStatIcons[level];
        else if (BatteryConstants.notificationType == 3)
          service.statusNotification.icon = BatteryConstants.orangeStatIcons[level];
        else if (BatteryConstants.notificationType == 1)
          service.statusNotification.icon = BatteryConstants.whiteStatIcons[level];
        else if (BatteryConstants.notificationType == 4)
          service.statusNotification.icon = BatteryConstants.blueStatusIcons[level];
        else if (BatteryConstants.notificationType == 5)
          service.statusNotification.icon = BatteryConstants.helloKittyDigitIcons[level];
        else
          service.statusNotification.icon = BatteryConstants.defaultStatIcons[level];
      else
        service.statusNotification.icon = BatteryConstants.defaultStatIcons[level];
      // Message 2 writes lastLevel into the level text on the handler's thread.
      HandlerUtils.sendMessage(service.handler, 2, service.lastLevel);
      service.startNotification(service.statusNotification);
    }
  }
}
