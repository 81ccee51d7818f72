package com.elravia.battery.control;

import android.graphics.Bitmap;

/**
 * Cached label and icon pair; either may be null after a failed load.
 */
final class IconEntry {
	String label;
	Bitmap bitmap;
    final AppIconManager owner;

    public IconEntry(AppIconManager appiconmanager, String label, Bitmap bitmap) {
        owner = appiconmanager;
        this.label = label;
        this.bitmap = bitmap;
    }

}
