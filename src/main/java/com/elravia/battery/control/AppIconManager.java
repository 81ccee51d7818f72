/*
 * Shows an app's icon and label in a list row, caching each result under its package and id.
 * loadIcon records the row's view in iconMap and uses a cached IconEntry whose bitmap is live.
 * Otherwise it queues an AppIconTask, which fills iconCache and posts the view update to the UI
 * thread.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppIconManager {
    /**
     * Maps each key to the ImageView last bound to it; AppIconTask skips its load once the key is
     * gone from this map.
     */
    Map iconMap = Collections.synchronizedMap(new WeakHashMap());
    PackageManager packageManager;
    private ExecutorService executor;
    LruCache iconCache;

    public AppIconManager(Context context) {
        packageManager = context.getPackageManager();
        // A single worker runs queued loads one at a time, oldest first.
        executor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // One eighth of the memory class in bytes, e.g. a memory class of 64 gives 8,388,608, the
        // budget IconEntryLruCache weighs entries against.
        int cacheSize = 1024 * 1024 *memoryClass / 8;
        iconCache = new IconEntryLruCache(this, cacheSize);
    }

    private void submitLoad(String key,
            String pkgname, ImageView iconView, TextView labelView, ResolveInfo info) {
        AppIconTask task = new AppIconTask(this, key, pkgname, iconView, labelView, info);
        executor.submit(task);
    }

    public final void loadIcon(
            String pkgname, int id, ImageView iconView, TextView labelView, ResolveInfo info) {
        // e.g. package x.y with id 3 gives the key x.y_3.
        String key = String.format("%s_%s", pkgname, id);
        iconMap.put(key, iconView);
        IconEntry entry = (IconEntry)iconCache.get(key);
        if (entry != null) {
            labelView.setText(entry.label);
            if (entry.bitmap != null && !entry.bitmap.isRecycled()) {
                iconView.setImageBitmap(entry.bitmap);
            } else {
                // An entry without a live bitmap, as after a failed load, still shows its label at
                // once but is loaded again.
                submitLoad(key, pkgname, iconView, labelView, info);
            }
        } else {
            submitLoad(key, pkgname, iconView, labelView, info);
        }
    }
}
