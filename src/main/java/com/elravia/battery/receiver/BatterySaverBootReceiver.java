/*
 * Sets up the start-at-boot path. When boot completes and "RunBoot" is true, onReceive stores the
 * context and preferences, registers this receiver as both data callback and completion listener
 * with CallbackRegistry, and gives the application a new RootShell if it has no control manager.
 * Later callbacks drive the rest: onComplete starts BootCheckTask on a max-priority thread, and
 * onStateChanged either schedules BatteryService by alarm or shows a please-wait toast.
 * BootCheckTask reads the context and preferences fields, which only onReceive sets.
 */
package com.elravia.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.control.CallbackRegistry;
import com.elravia.battery.control.CompletionListener;
import com.elravia.battery.control.RootShell;
import com.elravia.battery.control.UpdateListener;
import com.elravia.battery.service.BatteryService;

public class BatterySaverBootReceiver extends BroadcastReceiver implements CompletionListener, UpdateListener {
    private BatteryApplication application;
    Context context;
    private Thread thread;
    SharedPreferences preferences;
    /**
     * The field is static, so the guard holds across receiver instances in the same process, and
     * nothing here resets it.
     */
    private static boolean started = false; 
    
    /**
     * ELAPSED_REALTIME_WAKEUP makes the alarm fire 20000 ms (20 s) from now even if the device is
     * asleep. Setting the alarm again with an equal PendingIntent replaces the pending alarm, so
     * repeated calls leave a single start. Without a context it does nothing.
     */
    final void scheduleServiceStart() {
        if (context != null) {
            Intent startServiceIntent = new Intent(context, BatteryService.class);
            startServiceIntent.putExtra("Init", true);
            // Request code 0, the one BatteryService.onCreate cancels this alarm with.
            PendingIntent pendingServiceIntent = PendingIntent.getService(context, 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20000, pendingServiceIntent);
        }
    }
    
	@Override
	public final void onUpdate() {
	}

	@Override
	public final void onStateChanged(boolean rootGranted, boolean stopped) {
        // When not stopped, only the service start is scheduled. When stopped, only the toast is
        // shown, and only if a context was stored; no alarm is set.
        if (!stopped) {
            scheduleServiceStart();
        }
        if (stopped && context != null) {
            CustomizeToast.makeTextWithoutIcon(context, R.string.please_wait, Toast.LENGTH_LONG).show();
        }
	}

	@Override
	public final void onComplete() {
		// This is the first completion in the process, so BootCheckTask runs at most once until
		// the process restarts.
		if (started == false) {
			started = true;
			thread = new Thread(new BootCheckTask(this));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            intent.setAction("");
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // "RunBoot" defaults to false, so with no saved value a boot leaves everything
            // unregistered.
            if (preferences.getBoolean("RunBoot", false)) {
                CallbackRegistry.getInstance().setDataCallback(this);
                CallbackRegistry.getInstance().setCompletionListener(this);
                application = (BatteryApplication) context.getApplicationContext();
                // An existing control manager is kept; a RootShell is created only when none is
                // set.
                if (application.getControlManager() == null) {
                	application.setControlManager(new RootShell());
                }
            }
        }
    }

}
