/*
 * Binds an activity's icon and label to views synchronously on the calling thread. It caches one
 * CachedIcon per package and activity name in a ResolveEntryLruCache sized to one eighth of the
 * memory class in bytes.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

public final class ResolveIconLoader {
	private LruCache cache;
	private PackageManager packageManager;

    public ResolveIconLoader(Context context) {
        packageManager = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        int cacheSize = 1024 * 1024 *memoryClass / 8;
        cache = new ResolveEntryLruCache(this, cacheSize);
    }

	public final void bindIcon(ResolveInfo resolveinfo,
			String label, ImageView iconView, TextView labelView) {
		// e.g. package x.y and activity x.y.Main give the key x.y/x.y.Main.
		String key = new StringBuilder(String.valueOf(resolveinfo.activityInfo.packageName))
				.append("/")
				.append(resolveinfo.activityInfo.name).toString();
	        
		// A hit needs only an entry: one holding a null bitmap from a failed load is reused and
		// not retried, while a recycled bitmap is loaded again.
		CachedIcon entry = (CachedIcon)cache.get(key);
	        
		//no Entry, or its icon was recycled: load the icon
		if (entry == null || (entry.getBitmap() != null && entry.getBitmap().isRecycled())) {
		
			Bitmap bitmap = null;
			try {
		        Drawable d = resolveinfo.loadIcon(packageManager);
		        if(null != d) {
		            bitmap = AppIconLoader.toBitmap(d);
		        }
		    } catch(Exception e) {
		        bitmap = null;
		    } catch(OutOfMemoryError err) {
		        bitmap = null;
		    	// After an OutOfMemoryError the entry is cached with no bitmap and the collector
		    	// is asked to run.
		    	System.gc();
		    }
		    try {
				//create Entry
				entry = new CachedIcon(this, bitmap, label);
				cache.put(key, entry);
		        // Without a bitmap the view keeps its previous image; the label shown is always
		        // the caller's, not the cached one.
		        if(null != bitmap && !bitmap.isRecycled()) {
		        	iconView.setImageBitmap(bitmap);
		        }
		        labelView.setText(label);
		    } catch(Exception e2) {
		    	//do nothing
		    } catch(OutOfMemoryError err2) {
		        //do nothing
		    }
		} else {
	
			try {
		        if(null != entry.getBitmap() && !entry.getBitmap().isRecycled()) {
		        	iconView.setImageBitmap(entry.getBitmap());
				}
				
				labelView.setText(label);
			} catch (Exception e) {
				//do nothing
			} catch (OutOfMemoryError err) {
				//do nothing
			}
	    }
    }
}
