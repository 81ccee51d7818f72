/*
 * Loads app icons for a list of packages and keeps them in a bitmap cache. load() shows a cached
 * bitmap right away. On a miss, a recycled bitmap or any error, submitLoad() shows the placeholder
 * icon and queues a PackageIconTask on three worker threads. The loader passes itself to that task
 * and to the cache. viewMap records which ImageView last asked for each package. clear() empties
 * both the cache and the map.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppIconLoader {
    public AppIconLoader(Context context) {
        // Keys are package names and values are ImageViews, synchronized because the worker tasks
        // run on other threads.
        viewMap = Collections.synchronizedMap(new WeakHashMap());
        packageManager = context.getPackageManager();
        // Three fixed worker threads with an unbounded queue, so at most three icon loads run at
        // once and the rest wait in order.
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new java.util.concurrent.ThreadPoolExecutor.DiscardOldestPolicy());
        int memoryClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One eighth of the memory class, given in megabytes and scaled by 1048576; for example, a
        // memory class of 64 gives 8388608.
        int cacheSize = 1048576 * memoryClass / 8;
        bitmapCache = new BitmapLruCache(this, cacheSize);
    }

    private void submitLoad(String packageName, ImageView iconView, ImageView badgeView, TextView labelView) {       
        PackageIconTask runnable = new PackageIconTask(this, packageName, iconView, badgeView, labelView);
        executor.submit(runnable);
        // The default icon shows at once while the queued task works, so a recycled row never
        // keeps a previous package's icon.
        iconView.setImageResource(R.drawable.ic_app);
    }

    /**
     * The bitmap of an icon: a BitmapDrawable's own, any other drawable (an adaptive or vector
     * icon) drawn at its intrinsic size. A drawable without one throws.
     */
    static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable)d).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    public final void clear() {
        // Empties the cache and the view map together.
        bitmapCache.evictAll();
        viewMap.clear();
    }
    
    Map viewMap;
	PackageManager packageManager;
	private ExecutorService executor;
    LruCache bitmapCache;

    public final void load(String packageName, ImageView iconView, ImageView badgeView, TextView labelView) {
    	// Always records this view, hit or miss, so the map holds the latest view asked for each
    	// package.
    	viewMap.put(packageName, iconView);
        Bitmap bitmap;
		try {
			bitmap = (Bitmap)bitmapCache.get(packageName);
			// A bitmap that has been recycled cannot be drawn, so it counts as a cache miss.
			if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
	            submitLoad(packageName, iconView, badgeView, labelView);
	        }else{
	        	iconView.setImageBitmap(bitmap);
	    		// On a cache hit the badge is shown and the text label hidden.
	    		badgeView.setVisibility(View.VISIBLE);
	    		labelView.setVisibility(View.GONE);	        	
	        }
		} catch (Exception e) {
			submitLoad(packageName, iconView, badgeView, labelView);
		} catch (OutOfMemoryError e) {
			submitLoad(packageName, iconView, badgeView, labelView);
		}
     
    }
}
