/*
 * Per-slider record that VolumeDialog.loadVolumes attaches to each SeekBar as its tag, holding the
 * stream index, maximum volume, label and slider.
 */
package com.elravia.battery.gui.dialog;

import android.widget.SeekBar;
import android.widget.TextView;

final class VolumeSliderTag {
    final VolumeDialog owner;
    int streamIndex;
    int maxVolume;
    TextView valueText;
    SeekBar slider;

    VolumeSliderTag(VolumeDialog owner) {
        this.owner = owner;
    }
}
