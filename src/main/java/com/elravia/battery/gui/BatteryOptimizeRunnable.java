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
    // Calls loadOptimizeItems on whatever thread runs this.
    BatteryOptimizeActivity.loadOptimizeItems(activity);
  }
}
