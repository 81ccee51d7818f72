package com.elravia.battery.gui;

import android.graphics.Paint;

final class PointBuffer {
	/**
	 * Holds at most packedValues.length points, and extra values are dropped. x must fit in 16
	 * bits or it spills into y.
	 */
	int[] packedValues;
	Paint[] paints;
	int count;
	int lastValue;
	int[] xValues;

	// Packs y into the high 16 bits and x into the low bits; a repeated y is skipped.
	final void addValue(int x, int y) {
		if ((y != this.lastValue) && (count < packedValues.length)) {
			packedValues[count] = (y << 16 | x);
			count += 1;
			lastValue = y;
		}
	}
}
