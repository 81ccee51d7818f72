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
     * Weight is the bitmap's full size in bytes; a null value weighs 0.
     */
    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap b = (Bitmap)value;
        if (b != null && b.getByteCount() >= 0) {
            return b.getByteCount();
        }
        return 0;
    }
}
