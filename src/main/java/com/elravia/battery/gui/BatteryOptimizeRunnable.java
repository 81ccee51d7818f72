package com.elravia.battery.gui;

final class BatteryOptimizeRunnable implements Runnable
{
  final BatteryOptimizeActivity activity;

  BatteryOptimizeRunnable(BatteryOptimizeActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // Calls access$400 on whatever thread runs this.
    BatteryOptimizeActivity.access$400(activity);
  }
}
