/*
 * Caches the child views of a battery consumer row, found once at inflation and stored as the
 * view's tag.
 */
package com.elravia.battery.list;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class BatteryInfoViewHolder {
    ImageView iconView;
    ImageView wrenchIcon;
    ProgressBar progressBar;
    TextView percentView;
    TextView titleView;
    TextView statusView;
    TextView summaryView;
    TextView compareView;
}
