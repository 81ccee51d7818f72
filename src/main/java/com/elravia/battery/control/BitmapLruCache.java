package com.elravia.battery.control;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache whose budget is counted in the units returned by sizeOf below.
 */
final class BitmapLruCache extends LruCache {
	final AppIconLoader owner;

    BitmapLruCache(AppIconLoader appIconLoader, int maxSize) {
        super(maxSize);
        this.owner = appIconLoader;
    }

    /**
     * Weight is one row of pixel bytes per bitmap, not its full size; a null value weighs 0.
     */
    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap b = (Bitmap)value;
        if (b != null && b.getRowBytes() >= 0) {
            return b.getRowBytes();
        }
        return 0;
    }
}
