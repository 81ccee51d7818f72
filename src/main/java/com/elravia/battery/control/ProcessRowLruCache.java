package com.elravia.battery.control;

import android.util.LruCache;

import com.common.util.StringUtils;
import com.elravia.battery.gui.AppInfo;

/**
 * Weights AppInfo rows by icon bytes plus package name and label lengths.
 */
final class ProcessRowLruCache extends LruCache {
	final ProcessRowLoader owner;
	
    ProcessRowLruCache(ProcessRowLoader loader, int cacheSize) {
        super(cacheSize);
        this.owner = loader;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        AppInfo entry = (AppInfo)value;
        if (entry != null) {
            int size = 0;
            // e.g. a 4096-byte icon, a 10-character package and a 5-character name weigh 4111; a
            // row with no icon weighs only its text.
            if(null != entry.getIcon() && entry.getIcon().getByteCount() >= 0) {
                size += entry.getIcon().getByteCount();
            }
            
            if(!StringUtils.isEmpty(entry.getPackageName())) {
			    size += entry.getPackageName().length();
			}
            
            if(!StringUtils.isEmpty(entry.getName())) {
			    size += entry.getName().length();
			}
            
            return size;        }
        return 0;
    }
}
