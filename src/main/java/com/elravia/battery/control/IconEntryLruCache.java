package com.elravia.battery.control;

import android.util.LruCache;

import com.common.util.StringUtils;

/**
 * Cache of IconEntry values weighted by bitmap bytes plus label characters.
 */
final class IconEntryLruCache extends LruCache {
	final AppIconManager owner;

    IconEntryLruCache(AppIconManager manager, int cacheSize) {
        super(cacheSize);
        this.owner = manager;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        IconEntry entry = (IconEntry)value;
        if (entry != null) {
            // e.g. a 4096-byte bitmap and an 8-character label weigh 4104; a null entry weighs 0.
            int size = entry.bitmap != null? entry.bitmap.getByteCount():0;
            if (!StringUtils.isEmpty(entry.label)) {
                size += entry.label.length();
            }

            return size;        }
        return 0;
    }
}
