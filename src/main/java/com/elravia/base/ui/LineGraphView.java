package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A GraphView that joins each series' points with straight lines.
 */
public class LineGraphView extends GraphView {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphView(Context context, String title) {
		super(context, title);
		init();
	}

	public LineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * A single point shows as a dot.
	 */
	@Override
	protected void drawSeries(Canvas canvas, GraphViewSeries s, RectF area, double minX, double maxX,
			double minY, double maxY) {
		linePaint.setColor(s.color);
		double diffX = maxX - minX;
		double diffY = maxY - minY;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < s.values.length; i++) {
			GraphViewData d = s.values[i];
			float x = diffX == 0 ? area.left : (float) (area.left + (d.valueX - minX) / diffX * area.width());
			float y = (float) (area.bottom - (d.valueY - minY) / diffY * area.height());
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			} else if (s.values.length == 1) {
				canvas.drawPoint(x, y, linePaint);
			}
			lastX = x;
			lastY = y;
		}
	}
}
