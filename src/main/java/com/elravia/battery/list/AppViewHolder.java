/*
 * Caches a row's child views, found once at inflation and stored as the view's tag, so recycled
 * rows skip findViewById.
 */
package com.elravia.battery.list;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
    TextView sectionText;
    TextView appText;
    ImageView iconView;
    CheckBox checkBox;
}
