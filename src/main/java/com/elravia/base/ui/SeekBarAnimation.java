/*
 * Sets a SeekBar's progress on every frame to the point between the two values that the
 * interpolated time has reached.
 */
package com.elravia.base.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.SeekBar;

/**
 * Moves a SeekBar's progress from one value to another while the animation runs. Start it with
 * seekBar.startAnimation(animation).
 */
public class SeekBarAnimation extends Animation {
	private SeekBar seekBar;
	private float from;
	private float to;

	public SeekBarAnimation(SeekBar seekBar, float from, float to) {
		this.seekBar = seekBar;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The cast truncates: from 0 to 100 at interpolatedTime 0.257 gives 25.7, shown as 25.
		seekBar.setProgress((int) (from + (to - from) * interpolatedTime));
	}
}
