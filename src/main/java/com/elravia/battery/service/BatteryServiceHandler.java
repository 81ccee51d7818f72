/*
 * Dispatches the numeric message codes that the service's runnables post. Code 1 rebuilds the
 * notification, 2 shows arg1 in the level text, and 3 shows an error toast. Code 4 refreshes
 * battery info, setting views, mode and cloud update in that order, and 5 starts a wave animation
 * on the mode view at index arg1. Other codes are ignored.
 */
package com.elravia.battery.service;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

final class BatteryServiceHandler extends Handler
{
  final BatteryService service;

  BatteryServiceHandler(BatteryService service)
  {
    this.service = service;
  }

  public final void handleMessage(Message message) {
    switch (message.what) {
    case 1:
      if (BatteryConstants.notificationsEnabled) {
        try {
          // This uses the level that IconUpdateRunnable or TaskMonitorRunnable last stored. Only
          // runs when notifications are enabled, and failures are printed and ignored.
          service.updateNotification(service.lastLevel);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      break;
    case 2:
      service.levelText.setText(message.arg1 + ""); break;
    case 3:
      CustomizeToast.makeText(service.getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
      break;
    case 4:
      service.refreshBatteryInfo();
      service.rebuildSettingViews();
      service.reloadMode();
      service.checkCloudUpdate();
      break;
    case 5:
      if (service.dialogView != null) {
        // arg1 must be a valid index into modeViewIds. WaveAnimationRunnable sends 0 through
        // length-1. Views that are hidden or missing get no animation.
        View view = service.dialogView.findViewById(service.modeViewIds[message.arg1]);
        if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
          view.startAnimation(AnimationUtils.loadAnimation(service.getBaseContext(), R.anim.wave_scale));
        }
      }
      break;
    }
  }
}
