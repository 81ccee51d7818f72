/*
 * Fills process rows in a list with name, icon and run state. bindRow records the row's ImageView
 * in iconMap under processName plus uid. It draws straight from a cached AppInfo that has a live
 * icon, and otherwise queues a ProcessInfoTask on three worker threads. That task fills cache and
 * posts ProcessRowUiUpdater.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.gui.AppInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProcessRowLoader {
    /**
     * Maps each key to the ImageView last bound to it; a ProcessInfoTask runs only if its key
     * still maps to its own view. Synchronized because worker threads read it.
     */
    Map iconMap = Collections.synchronizedMap(new HashMap());
    Context context;
    PackageManager packageManager;
    private ExecutorService executor;
    LruCache cache;

    public ProcessRowLoader(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        executor = new ThreadPoolExecutor(3, 3, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // One eighth of the memory class in bytes, e.g. a memory class of 64 gives 8,388,608, the
        // budget ProcessRowLruCache weighs rows against.
        int cacheSize = 1024 * 1024 *memoryClass / 8;
        cache = new ProcessRowLruCache(this, cacheSize);
    }
    
    public final void clear() {
    	cache.evictAll();
    	// Emptying iconMap also makes queued tasks skip their work, as they find no view for their
    	// key.
    	iconMap.clear();
    }

	public final void bindRow(int uid, String processName,
			ImageView iconView, TextView labelView, TextView stateView) {
		iconMap.put(new StringBuilder(String.valueOf(processName)).append(uid).toString(), iconView);
	        
		AppInfo entry = (AppInfo)cache.get(new StringBuilder(String.valueOf(processName)).append(uid).toString());
	        
		// Rows cached without an icon, or with a recycled one, are loaded again; until the task's
		// updater runs, the label and state views keep whatever they showed.
		if (entry == null || entry.getIcon() == null || entry.getIcon().isRecycled()) {
		    ProcessInfoTask task = new ProcessInfoTask(this, uid, processName, iconView, labelView, stateView);
		    executor.submit(task);
		} else {
			if(StringUtils.isEmpty(entry.getName())) {
		        labelView.setText(entry.getPackageName());
		    } else {
		        labelView.setText(entry.getName());
		    }

            // The AppInfo id holds ApplicationInfo flags. Non-system rows are coloured by whether
            // processName is in the running-service or running map, with services checked first;
            // system rows show green.
            if ((entry.getId() & ApplicationInfo.FLAG_SYSTEM)==0) {
                if (BatteryApplication.mServiceMap.containsKey(processName)) {
                	stateView.setTextColor(Color.RED);
                	stateView.setText(context.getString(R.string.running_service));
                } else if(BatteryApplication.mRunningMap.containsKey(processName)) {
                	stateView.setTextColor(0xFF439E2F);
                	stateView.setText(context.getString(R.string.running));
                } else {
                	stateView.setTextColor(Color.GRAY);
                	stateView.setText(context.getString(R.string.not_running));
                }
            } else {
            	stateView.setTextColor(0xFF439E2F);
            	stateView.setText(context.getString(R.string.system));
            }
            
			if(null != entry.getIcon() && !entry.getIcon().isRecycled()) {
				iconView.setImageBitmap(entry.getIcon());
			}
		}
    }
   
}
