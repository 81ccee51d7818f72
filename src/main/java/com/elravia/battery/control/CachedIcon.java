/*
 * Bitmap and label that ResolveIconLoader caches per activity, fixed at construction; the bitmap
 * is null when loading failed.
 */
package com.elravia.battery.control;

import android.graphics.Bitmap;

final class CachedIcon {
	private String label;
	private Bitmap bitmap;
    final ResolveIconLoader owner;

    public CachedIcon(ResolveIconLoader loader, Bitmap bitmap, String label) {
        owner = loader;
        this.bitmap = bitmap;
        this.label = label;
    }
    
    public final Bitmap getBitmap() {
    	return bitmap;
    }
    
    public final String getLabel() {
    	return label;
    }
}
