/*
 * Label and bitmap cached by AppIconTask and read directly by AppIconManager; the bitmap is null
 * after a failed load.
 */
package com.elravia.battery.control;

import android.graphics.Bitmap;

final class IconEntry {
	String label;
	Bitmap bitmap;
    final AppIconManager owner;

    public IconEntry(AppIconManager manager, String label, Bitmap bitmap) {
        owner = manager;
        this.label = label;
        this.bitmap = bitmap;
    }

}
