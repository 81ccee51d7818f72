package com.elravia.battery.control;

import android.util.LruCache;

import com.common.util.StringUtils;

/**
 * Weights CachedIcon values by bitmap bytes plus label length.
 */
final class ResolveEntryLruCache extends LruCache {
	final ResolveIconLoader owner;

    ResolveEntryLruCache(ResolveIconLoader loader, int cacheSize) {
        super(cacheSize);
        this.owner = loader;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        CachedIcon entry = (CachedIcon)value;
        if (entry != null) {
            int size = 0;
            // A recycled bitmap adds nothing, and the label counts only when a bitmap is present,
            // e.g. a 4096-byte bitmap and a 4-character label weigh 4100.
            if(null != entry.getBitmap() && !entry.getBitmap().isRecycled()) {
                size += entry.getBitmap().getByteCount();
            }
            if(null != entry.getBitmap() && !StringUtils.isEmpty(entry.getLabel())) {
			    size += entry.getLabel().length();
			}
            
            return size;        }
        return 0;
    }

}
