/*
 * Runs after boot on its own thread. It refreshes the battery path through BatteryOptimizer, then
 * rebuilds the shared BatteryApplication.mServiceMap from the running services. If this app's
 * process is not among them, it decides how BatteryService starts: on a rooted device it requests
 * root through the application's control manager, otherwise it falls back to the receiver's alarm.
 * Any exception is printed and ends the task with no retry.
 */
package com.elravia.battery.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import com.common.util.DeviceUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.control.BatteryOptimizer;
import com.elravia.battery.modes2.ModePrefs;

import java.util.List;

final class BootCheckTask implements Runnable {
    final BatterySaverBootReceiver receiver;

    BootCheckTask(BatterySaverBootReceiver r) {
        receiver = r;
    }

    public final void run() {
        try {
        	BatteryOptimizer.getInstance();
			BatteryOptimizer.refreshBatteryPath();
            // This defaults to mode id 1 when "ModeId" was never saved.
            int lastModeId = receiver.preferences.getInt("ModeId", 1);
            if (receiver.context != null) {
            	 // The map is cleared first, so processes that stopped since an earlier fill do
            	 // not remain in it.
            	 BatteryApplication.mServiceMap.clear();
                 ActivityManager manager = (ActivityManager) receiver.context.getSystemService(Context.ACTIVITY_SERVICE);
                 // This asks the system for at most 999 running services.
                 List<RunningServiceInfo> serviceList = manager.getRunningServices(999);
                 int size = (serviceList != null) ? serviceList.size() : 0;

                 for (int i = 0; i < size; i++) {
                     RunningServiceInfo service = serviceList.get(i);

                     // Only services that are started or have a client label, and do not run in a
                     // persistent process, are recorded. Both key and value are the process name,
                     // so several services in one process give a single entry.
                     if ((service.started || service.clientLabel != 0) && ((service.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0)
                             && !BatteryApplication.mServiceMap.containsKey(service.process)) {
                     	BatteryApplication.mServiceMap.put(service.process, service.process);
                     }
                 }
                 
                 // Only act when this app's own service is not running yet
                 if (!BatteryApplication.mServiceMap.containsKey(receiver.context.getPackageName())) {
                     // With root, the saved mode is applied only if loadModeId returns the same id
                     // as "ModeId". Otherwise (no root, or a mode never configured) the service is
                     // started by alarm.
                     if (DeviceUtils.isRooted()) {
                         int savedMode = ModePrefs.loadModeId(receiver.preferences, lastModeId);
                         if (savedMode == lastModeId) {
                        	 BatteryApplication.app.getControlManager().requestRoot();
                         } else {
                        	 receiver.scheduleServiceStart();
                         }
                     } else {
                         receiver.scheduleServiceStart();
                     }
                 }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
}
