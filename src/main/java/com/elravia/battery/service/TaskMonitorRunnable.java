/*
 * A polling loop that reposts itself every 2000 ms on the service handler. It first checks the
 * foreground task and shows or hides the floating view and dialogs, depending on whether a home
 * app is in front and on windowType. It then updates the level text according to contentType: 1 is
 * download speed, 2 is the refreshPercent value, 3 is memory text, and 0 is the battery level when
 * levelContentPicked is set. Exceptions are swallowed before the repost, so the loop keeps
 * running.
 */
package com.elravia.battery.service;

import android.app.ActivityManager;

import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryExec;
import com.elravia.battery.util.BatteryHelper;
import com.elravia.battery.util.TrafficStatsCompat;

final class TaskMonitorRunnable
	implements Runnable
{
	final BatteryService service;

	TaskMonitorRunnable(BatteryService service) {
		this.service = service;
	}

	public final void run() {
		try {
			// At most 2 tasks are requested, and only the first, the foreground one, is used.
			service.taskList = service.activityManager.getRunningTasks(2);
			if ((service.taskList != null) && ((service.taskList.size() == 2) || (service.taskList.size() == 1))) {
				service.topTask = (ActivityManager.RunningTaskInfo)service.taskList.get(0);
				service.topTaskName = service.topTask.topActivity.getPackageName();
				// Outside a home app, the dialogs and float view are removed, except when
				// windowType is 1 or 3.
				if (!service.homePackages.containsKey(service.topTaskName)) {
					service.hideFloatationView();
					if (service.floatDialog.isShowing()) {
						if ((service.currentDialog != null) && (service.currentDialog.isShowing()) && (BatteryConstants.windowType != 1) && (BatteryConstants.windowType != 3)) {
							service.currentDialog.dismiss();
							service.clearCurrentDialog();
						}
						if ((BatteryConstants.windowType != 1) && (BatteryConstants.windowType != 3)) {
							service.floatDialog.dismiss();
						}
					}
					if ((service.floatView != null) && (service.floatView.isShown()) && (BatteryConstants.windowType != 1) && (BatteryConstants.windowType != 3)) {
						service.windowManager.removeView(service.floatView);
					}
				}
				else
				{
					// While a mode change is pending the float view is left alone.
					if (!service.pendingModeChange) {
						service.hideFloatationView();
						// On a home app, the float view is added back only if it is not showing,
						// no dialog is up, no mode change is pending and windowType is not
						// 2.
						if ((service.floatView != null) && (!service.floatView.isShown()) && (!service.floatDialog.isShowing()) && (BatteryConstants.windowType != 2)) {
							try {
								service.windowManager.addView(service.floatView, BatteryService.floatLayoutParams);
							}
							catch (Exception e)
							{
							}
						}

					}

				}

			}

			if (BatteryConstants.contentType == 1) {
				// trafficPollCount is reset to 0 right after each increment, so the traffic reading runs
				// on every pass.
				if ((service.trafficPollCount % 2 != 0) || (service.trafficPollCount == 0)) {
					if (service.trafficPollCount == 0) {
						long total = TrafficStatsCompat.readRxBytes();
						if (total == -1L) {
							// For -1 the delta is not positive and the next branch needs total !=
							// -1, so "N/A" stays shown.
							service.levelText.setText("N/A");
						}
						// The two readings are one 2 s pass apart, so each division by 2 gives
						// bytes per second. For example, a delta of 4194304 reaches the 2097152
						// limit and gives 4194304/1048576/2 = 2.0 M/s, while 102400 gives
						// 102400/1024/2 = 50.0 K/s.
						long delta = total - service.lastRxBytes;
						if ((delta > 0L) && (service.lastRxBytes != 0L)) {
							if (delta >= 2097152L)
							{
								String speedText = BatteryService.formatOneDecimal(delta / 1024.0F / 1024.0F / 2.0F) + "M/s";
								service.levelText.setText(speedText);
							}
							else
							{
								String speedText = BatteryService.formatOneDecimal(delta / 1024.0F / 2.0F) + "K/s";
								service.levelText.setText(speedText);
							}
						} else if ((total != -1L) && ((service.lastRxBytes == 0L) || (delta == 0L))) {
							// The first reading, when nothing is stored, and a pass with no new
							// bytes both show 0.0K/s.
							service.levelText.setText("0.0K/s");
						}
						// An unavailable counter (-1) is stored as 0, so the next reading starts over.
						service.lastRxBytes = Math.max(total, 0L);
					}
					service.trafficPollCount += 1;
					if (service.trafficPollCount > 0) {
						service.trafficPollCount = 0;
					}

				}
			} else if (BatteryConstants.contentType == 2) {
				// memoryPollCount cycles through 0 to 4, and work runs only at 0. Trace: 0
				// refreshes and becomes 1, then 1 to 4 count up, and 5 resets to 0. So the refresh
				// happens every 5th pass, about every 10 s. Types 2 and 3 share this counter.
				if ((service.memoryPollCount % 5 != 0) || (service.memoryPollCount == 0)) {
					if (service.memoryPollCount == 0) {
						service.refreshPercent();
					}
					service.memoryPollCount += 1;
					if (service.memoryPollCount >= 5) {
						service.memoryPollCount = 0;
					}
				}
			} else if (BatteryConstants.contentType == 3) {
				if ((service.memoryPollCount % 5 != 0) || (service.memoryPollCount == 0)) {
					if (service.memoryPollCount == 0) {
						service.refreshMemoryText();
					}
					service.memoryPollCount += 1;
					if (service.memoryPollCount >= 5) {
						service.memoryPollCount = 0;
					}
				}
			} else if ((BatteryConstants.contentType == 0) && (BatteryConstants.levelContentPicked)) {
				// The flag is cleared, so the level is read once for each time the flag is set.
				BatteryConstants.levelContentPicked = false;
				BatteryExec.getInstance().batteryUpdate();
				// A zero last level keeps showing the stored lastLevel.
				if (BatteryExec.getInstance().getLastBatteryLevel() != 0) {
					int scaledLevel = BatteryExec.getInstance().getLastBatteryLevel() * 100 / BatteryService.fullCapacity;
					int level;
					if (BatteryConstants.onePercent) {
						level = BatteryHelper.readSysValue();
						if (level >= 0) {
							if (level > 100) {
								level = 100;
							}
						}
						else {
							level = scaledLevel;
						}
					} else {
						level = scaledLevel;
					}
					service.levelText.setText(level + "");
					// The notification is rebuilt only when the level actually changed.
					if (level != service.lastLevel) {
						service.lastLevel = level;
						service.executor.submit(new GuardedUpdateTask(service));
					}
				} else {
					service.levelText.setText(service.lastLevel + "");
				}
			}
		} catch (SecurityException e)
		{
		}
		catch (Exception e)
		{
		}
		// This repost is outside the try, so failed passes still reschedule.
		service.handler.postDelayed(service.taskMonitorRunnable, 2000L);
	}
}
