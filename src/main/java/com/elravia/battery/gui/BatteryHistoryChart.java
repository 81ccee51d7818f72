/*
 * Draws a battery level line and status bars in a custom view from battery history read through
 * ApplicationActivity.invoke. setStats fills three parallel sample arrays and sampleCount,
 * layoutPoints turns them into pixel points and start/end span pairs in the shared PointBuffer,
 * and onDraw paints from that buffer alone. layoutPoints must run again whenever the samples or
 * the view size change, which is why both setStats and onSizeChanged call it.
 */
package com.elravia.battery.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.BatteryStats;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Battery level over time from the phone's battery statistics history. Periods in which the
 * battery status equals the chosen status type are marked along the bottom.
 */
public class BatteryHistoryChart extends View {

	/**
	 * Written by layoutPoints and read by onDraw, so drawing never touches the raw sample arrays.
	 */
	final PointBuffer points = new PointBuffer();
	/** History samples: time (ms), level (%) and whether the status matched. */
	private long[] times = new long[0];
	private int[] levels = new int[0];
	private boolean[] marked = new boolean[0];
	/**
	 * Number of valid entries in times, levels and marked; the arrays may be longer because they
	 * grow in steps.
	 */
	private int sampleCount;

	public BatteryHistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setColor(0xff439e2f);
		line.setStrokeWidth(3);
		line.setStyle(Paint.Style.STROKE);
		Paint status = new Paint();
		status.setColor(0xff8798b0);
		status.setStrokeWidth(6);
		// Index order matters: onDraw uses paints[0] for the level path and paints[1] for the
		// status bars.
		points.paints = new Paint[] { line, status };
		points.packedValues = new int[0];
		points.xValues = new int[0];
	}

	/**
	 * Reads the level history (update records) of a BatteryStatsImpl.
	 */
	public void setStats(Object batteryStats, int statusType) {
		BatteryStats.HistoryItem rec = new BatteryStats.HistoryItem();
		int n = 0;
		try {
			if (((Boolean) ApplicationActivity.invoke(batteryStats, "startIteratingHistoryLocked")).booleanValue()) {
				while (((Boolean) ApplicationActivity.invoke(batteryStats, "getNextHistoryLocked", rec)).booleanValue()) {
					// Only update records carry a level, so other commands are skipped without
					// using a slot.
					if (rec.cmd != BatteryStats.HistoryItem.CMD_UPDATE) {
						continue;
					}
					// The three arrays grow together to n*2+16, so capacities run 16, 48, 112 and
					// a write never lands past the end.
					if (n == times.length) {
						times = java.util.Arrays.copyOf(times, n * 2 + 16);
						levels = java.util.Arrays.copyOf(levels, n * 2 + 16);
						marked = java.util.Arrays.copyOf(marked, n * 2 + 16);
					}
					times[n] = rec.time;
					levels[n] = rec.batteryLevel;
					marked[n] = rec.batteryStatus == statusType;
					n++;
				}
				ApplicationActivity.invoke(batteryStats, "finishIteratingHistoryLocked");
			}
		} catch (Exception e) {
			// On failure the samples read so far stay, since n keeps its count and is stored in
			// sampleCount below.
			Log.e("BatteryHistoryChart", "Exception", e);
		}
		sampleCount = n;
		// Before the first layout getWidth and getHeight are 0, so layoutPoints then produces no
		// points and onSizeChanged lays them out once the size is known.
		layoutPoints(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPoints(w, h);
	}

	/**
	 * Scales the samples to the view: time across the width, 0-100 % up the height. xValues holds
	 * start/end pairs of the marked periods.
	 */
	private void layoutPoints(int width, int height) {
		points.packedValues = new int[sampleCount];
		points.count = 0;
		points.lastValue = -1;
		int[] spans = new int[sampleCount * 2];
		int spanCount = 0;
		if (sampleCount > 0 && width > 0 && height > 0) {
			long start = times[0];
			// At least 1 so a single sample or equal timestamps cannot divide by zero; a lone
			// sample lands at x 0.
			long span = Math.max(1, times[sampleCount - 1] - start);
			boolean open = false;
			for (int i = 0; i < sampleCount; i++) {
				// Example: width 101, a 1000 ms history and a sample 500 ms in give x =
				// 500*100/1000 = 50; level 75 with height 101 gives y = 100 - 75 = 25, since y
				// grows downward.
				int x = (int) ((times[i] - start) * (width - 1) / span);
				int y = height - 1 - levels[i] * (height - 1) / 100;
				points.addValue(x, y);
				// A span opens at the first marked sample's x and closes at the x of the next
				// unmarked one, so spans always hold start/end pairs.
				if (marked[i] && !open) {
					spans[spanCount++] = x;
					open = true;
				} else if (!marked[i] && open) {
					spans[spanCount++] = x;
					open = false;
				}
			}
			// A period still marked at the last sample runs to the right edge.
			if (open) {
				spans[spanCount++] = width - 1;
			}
		}
		points.xValues = java.util.Arrays.copyOf(spans, spanCount);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points.count > 0) {
			Path path = new Path();
			for (int i = 0; i < points.count; i++) {
				// The low 16 bits are read as x and the remaining high bits as y.
				int x = points.packedValues[i] & 0xffff;
				int y = points.packedValues[i] >> 16;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// The level holds until the end of the history.
			path.lineTo(getWidth() - 1, points.lastValue);
			canvas.drawPath(path, points.paints[0]);
		}
		// Bars sit 3 px above the bottom edge, and the 6 px status stroke straddles that line.
		for (int i = 0; i + 1 < points.xValues.length; i += 2) {
			canvas.drawLine(points.xValues[i], getHeight() - 3, points.xValues[i + 1], getHeight() - 3, points.paints[1]);
		}
	}
}
