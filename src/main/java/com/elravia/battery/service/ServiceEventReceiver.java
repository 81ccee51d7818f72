/*
 * Routes many broadcast actions to BatteryService state and views. Battery-changed intents compute
 * the percentage, play a charge alert on a plug change or on reaching full, and pass frequency,
 * plug state, level, health, voltage, temperature and status to updateBatteryInfo. Other actions
 * show or hide the floating window, refresh single setting panels, react to connectivity and
 * incoming calls, and rebuild the health and temperature texts. Any exception is logged under
 * "BatteryService" and swallowed, so later broadcasts are still handled.
 */
package com.elravia.battery.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.R;
import com.elravia.battery.control.ChargeAlert;
import com.elravia.battery.util.BatteryHelper;

final class ServiceEventReceiver extends BroadcastReceiver
{
  final BatteryService service;
  /**
   * -1 means no battery broadcast has been seen yet, so the first one never plays an alert. After
   * that it holds the previous "plugged" extra.
   */
  private int lastPlugged = -1;

  ServiceEventReceiver(BatteryService service) {
    this.service = service;
  }

  public final void onReceive(Context context, Intent intent)
  {
    try {
      String action = intent.getAction();
      if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
        int plugged = intent.getIntExtra("plugged", 0);
        // The scale is kept in a static, so IconUpdateRunnable and TaskMonitorRunnable scale with
        // the same value. For example, level 150 at scale 200 gives 75.
        BatteryService.fullCapacity = intent.getIntExtra("scale", 100);
        int level = intent.getIntExtra("level", 0) * 100 / BatteryService.fullCapacity;

        // A non-negative system reading, capped at 100, replaces the scaled level.
        if (BatteryConstants.onePercent) {
          int sysLevel = BatteryHelper.readSysValue();
          if (sysLevel >= 0) {
            if (sysLevel > 100) {
              sysLevel = 100;
            }
            level = sysLevel;
          }

        }

        int status = intent.getIntExtra("status", 1);
        // This fires when the plug state changes below 100 percent. For example, lastPlugged 0
        // (unplugged), plugged 1 (AC) and level 80 play the alert if chargeStatusTip is set.
        if ((lastPlugged != -1) && (lastPlugged != plugged) && (level != 100)) {
          if (BatteryConstants.chargeStatusTip) {
            ChargeAlert.getInstance(service.getBaseContext()).play();
          }

        }
        else if ((((lastPlugged != -1) && (level == 100) && (service.lastLevel < 100) && (service.lastLevel != -1) && (status == BatteryManager.BATTERY_STATUS_FULL))
            || ((lastPlugged != -1) && (level == 100) && (service.lastLevel < 100) && (service.lastLevel != -1) && (status == BatteryManager.BATTERY_STATUS_CHARGING)))
            && BatteryConstants.powerFullTip) {
          // This is reached when the plug did not change or the level is 100. It plays when the
          // level is 100, the stored lastLevel is known and below 100, the status is charging or
          // full, and powerFullTip is set.
          ChargeAlert.getInstance(service.getBaseContext()).play();
        }
        // This is updated after both checks, so they compare against the previous broadcast.
        lastPlugged = plugged;

        int voltage = intent.getIntExtra("voltage", 0);
        BatteryExec.getInstance().scalingCurFreq();
        int curFreq = BatteryExec.getInstance().getLastScalingCurFreq();
        // The health is kept on the service for the UPDATE_NOTIFICATION_STYLE branch. The default
        // 1 is BatteryManager's unknown health.
        service.healthState = intent.getIntExtra("health", 1);
        // Android reports this extra in tenths of a degree Celsius. It is passed on unconverted.
        int temperature = intent.getIntExtra("temperature", 0);
        service.updateBatteryInfo(curFreq, lastPlugged, level, service.healthState, voltage, temperature, status);
      } else if ("android.intent.action.START_SERVICE_DIALOG".equals(action)) {
        service.showFloatation();
      } else if ("android.intent.action.END_SERVICE_DIALOG".equals(action)) {
        service.closeFloatation();
      } else if ("action.battery.show.floatation.window.notification".equals(action)) {
        // This only acts while a mode change is pending. It clears the flag, cancels the
        // notification whose id is that string resource, and re-adds the float view if it is not
        // shown.
        if (service.pendingModeChange) {
          service.pendingModeChange = false;
          ((NotificationManager)service.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.the_floatation_window_infomation);
          service.hideFloatationView();
          if ((service.floatView != null) && (!service.floatView.isShown())) {
            try {
              // If addView fails, the float view simply stays off screen.
              service.windowManager.addView(service.floatView, BatteryService.floatLayoutParams);
            } catch (Exception e) {
            }
          }
        }
      } else if ("android.intent.action.SWHO_FLOATATION_WINDOW".equals(action)) {
        service.hideFloatationView();
        if ((service.floatView != null) && (!service.floatView.isShown())) {
          try {
            service.windowManager.addView(service.floatView, BatteryService.floatLayoutParams);
          } catch (Exception e) {
          }
        }
      } else if ("android.intent.action.UPDATE_NOTIFICATION".equals(action)) {
        // The icon refresh runs on the executor, and its level text update comes back through
        // handler message 2.
        service.executor.submit(service.iconUpdateRunnable);
      } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
        // Each panel is refreshed only when settingPanels returns one.
        if (service.settingPanels.getMainControl() != null) {
          service.settingPanels.getMainControl().refresh();
        }
      } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
        if (service.settingPanels.getBackupControl() != null) {
          service.settingPanels.getBackupControl().refresh();
        }
      } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
        if (service.settingPanels.getExtraControl() != null) {
          service.settingPanels.getExtraControl().refresh();
        }
      } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
        // Any connected network triggers the cloud update check. Only Wi-Fi changes schedule or
        // cancel the Wi-Fi tip: disconnected schedules it and connected cancels it.
        NetworkInfo info = intent.getParcelableExtra("networkInfo");
        if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
          service.checkCloudUpdate();
        }

        if ((info != null) && (info.getState() == NetworkInfo.State.DISCONNECTED) && (info.getType() == ConnectivityManager.TYPE_WIFI))
        {
          service.scheduleWifiTip();
        } else if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED) && (info.getType() == ConnectivityManager.TYPE_WIFI))
        {
          service.cancelWifiTip();
        }
      } else if ("android.intent.action.UPDATE_GPS".equals(action)) {
        if (service.settingPanels.getRightControl() != null) {
          service.settingPanels.getRightControl().refresh();
        }
      } else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
        if (service.settingPanels.getAuxControl() != null) {
          service.settingPanels.getAuxControl().refresh();
        }
      } else if ("android.intent.action.PHONE_STATE".equals(action)) {
        // Only the ringing state acts here. It hides the floating view, dismisses both dialogs and
        // removes the float view. Idle and off-hook do nothing.
        if (service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
          service.hideFloatationView();
          if ((service.currentDialog != null) && (service.currentDialog.isShowing())) {
            service.currentDialog.dismiss();
          }
          if (service.floatDialog.isShowing()) {
            service.floatDialog.dismiss();
          }
          if ((service.floatView != null) && (service.floatView.isShown()))
            service.windowManager.removeView(service.floatView);
        }
      }
      else if ("android.intent.action.UPDATE_NOTIFICATION_STYLE".equals(action)) {
        // Each health constant maps to its text. Any other value, such as cold, gets the unknown
        // text.
        if (service.healthState == BatteryManager.BATTERY_HEALTH_GOOD) {
          service.healthText = service.getString(R.string.battery_health_good);
        } else if (service.healthState == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
          service.healthText = service.getString(R.string.battery_health_overheat);
        } else if (service.healthState == BatteryManager.BATTERY_HEALTH_DEAD) {
          service.healthText = service.getString(R.string.battery_health_dead);
        } else if (service.healthState == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
          service.healthText = service.getString(R.string.battery_health_over_voltage);
        } else if (service.healthState == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
          service.healthText = service.getString(R.string.battery_health_unspecified_failure);
        else {
          service.healthText = service.getString(R.string.battery_health_unknown);
        }
        // The temperature comes from BatteryExec's last reading, not from this intent.
        int p = BatteryExec.getInstance().getLastBatteryTemperature();

        // fahrenheitTemp picks the Fahrenheit text. Otherwise the value from formatTemperature gets
        // the units string appended.
        if (BatteryConstants.fahrenheitTemp) {
          service.temperatureText = BatteryHelper.formatFahrenheit(service.getBaseContext(), p);
          service.temperatureTextView.setText(service.temperatureText);
        } else {
          Object[] args = new Object[2];
          args[0] = BatteryService.formatTemperature(p);
          args[1] = service.getString(R.string.battery_temperature_units);
          service.temperatureText = String.format("%s%s", args);
          service.temperatureTextView.setText(service.temperatureText);
        }

        if (BatteryConstants.notificationsEnabled) {
          // The notification is rebuilt in the background only when notifications are enabled.
          service.executor.submit(new GuardedUpdateTask(service));
        }
      }
    } catch (Exception e) {
      Log.e("BatteryService", "Exception", e);
    }
  }
}
