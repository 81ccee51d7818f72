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

  /**
   * Only sets the stopped flag.
   */
  public final void cancel()
  {
    this.stopped = true;
  }

  /**
   * Runs the three loading steps in this fixed order on the calling thread.
   */
  public final void run()
  {
    AppConsumptionActivity.access$1100(this.activity);
    AppConsumptionActivity.access$1200(this.activity);
    AppConsumptionActivity.access$1300(this.activity);
  }
}
