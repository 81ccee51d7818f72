/*
 * Posts message 1, which SwitchActivityHandler handles by sharing a screenshot of the current
 * page.
 */
package com.elravia.battery.gui;

import com.common.util.HandlerUtils;

final class SwitchStartRunnable implements Runnable
{
  final SwitchActivity activity;

  SwitchStartRunnable(SwitchActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    HandlerUtils.sendMessage(activity.handler, 1);
  }
}
