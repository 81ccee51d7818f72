/*
 * Calls the activity's wakeup, defense and permission app loaders, in that order, on the running
 * thread. As a BackKeyListener, its cancel sets the stopped flag.
 */
package com.elravia.battery.gui;

import com.common.listener.BackKeyListener;

final class AppConsumptionLoader implements BackKeyListener, Runnable
{
  private boolean stopped;
  final AppConsumptionActivity activity;

  AppConsumptionLoader(AppConsumptionActivity activity)
  {
	  this.activity = activity;
  }

  public final void cancel()
  {
    this.stopped = true;
  }

  public final void run()
  {
    this.activity.loadWakeupApps();
    this.activity.loadDefenseApps();
    this.activity.loadPermissionApps();
  }
}
