/*
 * Caches the three text views of an optimization row, found once at inflation and stored as the
 * view's tag.
 */
package com.elravia.battery.list;

import android.widget.TextView;

final class OptimizeInfoViewHolder {
    TextView infoText;
    TextView modeText;
    TextView timeText;
}
