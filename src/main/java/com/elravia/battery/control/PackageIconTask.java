/*
 * Runs on a worker thread per icon request: it checks that owner still maps the package to a view,
 * asks the PackageManager for the app icon, converts it and caches it in owner.bitmapCache. It
 * then hands itself to an AppIconUiUpdater on the UI thread of the view's Activity. A failed load
 * still posts, with bitmap null.
 */
package com.elravia.battery.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Background job that loads one package's icon, caches it and posts the result to the UI thread.
 */
final class PackageIconTask implements Runnable {
	/**
	 * Supplies the viewMap, packageManager and bitmapCache the task reads and writes from the
	 * worker thread.
	 */
	final AppIconLoader owner;
	private String packageName;
	ImageView iconView;
	ImageView badgeView;
	TextView fallbackView;
	/**
	 * Written on the worker thread before the task is posted to the UI thread; null when no icon
	 * was loaded.
	 */
	Bitmap bitmap;

	public PackageIconTask(AppIconLoader imageLoader, String pkgName,
			ImageView iconView, ImageView badgeView, TextView fallbackView) {
        owner = imageLoader;
        packageName = pkgName;
        this.iconView = iconView;
        this.badgeView = badgeView;
        this.fallbackView = fallbackView;
    }

	@Override
	public void run() {
        // No owner.viewMap entry for the package means the request was dropped, so nothing is
        // loaded or posted.
        boolean imageViewReused =
                (owner.viewMap.get(packageName) == null);

        if (!imageViewReused) {
            try {
                // A failure is caught below and leaves bitmap null.
                Drawable d = owner.packageManager.getApplicationIcon(packageName);
                if(null != d) {
                    // Only a converted icon is cached; a null drawable leaves bitmap null and the
                    // cache untouched.
                    bitmap = AppIconLoader.toBitmap(d);
                    owner.bitmapCache.put(this.packageName, bitmap);
                }
            } catch (Exception e)
            {
            	bitmap = null;
            } catch (OutOfMemoryError e) 
            {
            	// Out-of-memory is caught too, so a failed load shows the fallback instead of
            	// ending the worker.
            	bitmap = null;
            }
	        
            // iconView must belong to an Activity, since the result has to be applied on its UI
            // thread.
            Activity a = (Activity) iconView.getContext();
            a.runOnUiThread(new AppIconUiUpdater(this));

        }
	}

}
