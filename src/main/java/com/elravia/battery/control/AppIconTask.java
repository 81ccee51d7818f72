/*
 * Loads one app's icon and label off the UI thread for AppIconManager and caches them as an
 * IconEntry. It then hands itself to AppLabelUiUpdater on the UI thread, which reads the label,
 * bitmap and views from these fields.
 */
package com.elravia.battery.control;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

final class AppIconTask implements Runnable {
	String label;
    Bitmap bitmap;
    final AppIconManager owner;
    private ResolveInfo resolveInfo;
    private String packageName;
    private String key;
    ImageView iconView;
    TextView labelView;


    public AppIconTask(AppIconManager manager, String key,
    		String packageName, ImageView iconView, TextView labelView, ResolveInfo resolveInfo) {
        owner = manager;
        this.packageName = packageName;
        this.key = key;
        this.iconView = iconView;
        this.labelView = labelView;
        this.resolveInfo = resolveInfo;
    }
    
    @Override
    public void run() {
        // Work goes ahead only while iconMap still holds this key; otherwise nothing is cached or
        // shown.
        boolean imageViewReused =
        		(owner.iconMap.get(key) == null);
        if (!imageViewReused) {
            try {
                Drawable drawable = resolveInfo.loadIcon(owner.packageManager);
                label = resolveInfo.loadLabel(owner.packageManager).toString();
                if(null != drawable) {
                    bitmap = AppIconLoader.toBitmap(drawable);
                }
                owner.iconCache.put(key, new IconEntry(owner, label, bitmap));
            } catch (Exception e) {
            	// Failures still cache an entry, with a null bitmap and a label that stays null if
            	// loadIcon threw before loadLabel ran; AppIconManager loads such entries again.
            	bitmap = null;
            	owner.iconCache.put(key, new IconEntry(owner, label, bitmap));
            } catch (OutOfMemoryError e) {
            	bitmap = null;
            	owner.iconCache.put(key, new IconEntry(owner, label, bitmap));
            }

            // iconView must belong to an Activity for this cast to hold.
            Activity a = (Activity) iconView.getContext();
            a.runOnUiThread(new AppLabelUiUpdater(this));
        }
    }

}
