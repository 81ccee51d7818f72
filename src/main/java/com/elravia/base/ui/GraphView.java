package com.elravia.base.ui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chart of one or more data series with a title, value labels on the left, x labels below, a grid
 * and an optional legend. Subclasses draw the series themselves (LineGraphView draws lines).
 */
public abstract class GraphView extends View {

	public enum LegendAlign {
		TOP, MIDDLE, BOTTOM
	}

	/**
	 * One point of a series.
	 */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/**
	 * A named, coloured list of points.
	 */
	public static class GraphViewSeries {
		final String description;
		final int color;
		GraphViewData[] values;

		public GraphViewSeries(String description, int color, GraphViewData[] values) {
			this.description = description;
			this.color = color;
			this.values = values;
		}

		public void setGraphViewDatas(GraphViewData[] values) {
			this.values = values;
		}
	}

	/**
	 * Keeps the newest points up to its capacity; the oldest drops out first.
	 */
	public static class Queue {
		private final int capacity;
		private final LinkedList<GraphViewData> items = new LinkedList<GraphViewData>();

		public Queue(int capacity) {
			this.capacity = capacity;
		}

		public void push(GraphViewData data) {
			items.addLast(data);
			while (items.size() > capacity) {
				items.removeFirst();
			}
		}

		/**
		 * The points from oldest to newest, with x renumbered 1, 2, 3, ... in that order.
		 */
		public GraphViewData[] getResetXValueQueueData() {
			GraphViewData[] result = new GraphViewData[items.size()];
			int i = 0;
			for (GraphViewData data : items) {
				result[i] = new GraphViewData(i + 1, data.valueY);
				i++;
			}
			return result;
		}
	}

	private final String title;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private String[] verticalLabels;
	private String[] horizontalLabels;
	private boolean manualYAxis;
	private double manualMaxY;
	private double manualMinY;
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	private float legendWidth = 120;
	// The whole series always fits the width, so there is nothing to scroll; the flag is only kept.
	private boolean scrollable;
	private final float density;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		density = getResources().getDisplayMetrics().density;
		init();
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.title = null;
		density = getResources().getDisplayMetrics().density;
		init();
	}

	private void init() {
		textPaint.setColor(0xFF888888);
		textPaint.setTextSize(12 * density);
		gridPaint.setColor(0xFF444444);
		gridPaint.setStrokeWidth(0);
	}

	/**
	 * Replaces every series with this one.
	 */
	public void setSeries(GraphViewSeries s) {
		series.clear();
		series.add(s);
		invalidate();
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public void clearSeries() {
		series.clear();
		invalidate();
	}

	/**
	 * Labels from top to bottom; null makes five labels from the y bounds.
	 */
	public void setVerticalLabels(String[] labels) {
		this.verticalLabels = labels;
		invalidate();
	}

	/**
	 * Labels from left to right, spread evenly; null makes five labels from the x range.
	 */
	public void setHorizontalLabels(String[] labels) {
		this.horizontalLabels = labels;
		invalidate();
	}

	/**
	 * Fixes the y range instead of following the data.
	 */
	public void setManualYAxisBounds(double max, double min) {
		manualMaxY = max;
		manualMinY = min;
		manualYAxis = true;
		invalidate();
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		invalidate();
	}

	public void setLegendAlign(LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
		invalidate();
	}

	/**
	 * Width of the legend box in dp.
	 */
	public void setLegendWidth(float legendWidth) {
		this.legendWidth = legendWidth;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Label text size in dp.
	 */
	public void setTextSize(float size) {
		textPaint.setTextSize(size * density);
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	/**
	 * Draws one series inside area, scaled so that minX..maxX spans its width and minY..maxY its
	 * height (maxY at the top). maxX equals minX when the series has a single x value.
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewSeries s, RectF area, double minX, double maxX,
			double minY, double maxY);

	/**
	 * Fills the width it is given; without a fixed height it is 12 text lines tall.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (textPaint.getTextSize() * 12);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = textPaint.getTextSize();
		float border = textSize;

		// x and y ranges over every point of every series.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			if (s.values == null) {
				continue;
			}
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (manualYAxis) {
			minY = manualMinY;
			maxY = manualMaxY;
		}
		if (maxY == minY) {
			// A flat series is drawn across the middle.
			maxY += 1;
			minY -= 1;
		}

		String[] vLabels = verticalLabels != null ? verticalLabels : makeLabels(maxY, minY);
		String[] hLabels = horizontalLabels != null ? horizontalLabels : makeLabels(minX, maxX);

		float labelWidth = 0;
		for (String label : vLabels) {
			labelWidth = Math.max(labelWidth, textPaint.measureText(label));
		}
		float top = border + (title != null ? textSize * 1.5f : 0);
		float bottom = getHeight() - border - textSize;
		float left = labelWidth + border / 2;
		float right = getWidth() - border / 2;
		if (bottom <= top || right <= left) {
			return;
		}

		if (title != null) {
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, (left + right) / 2, border + textSize / 2, textPaint);
		}

		// Rows with the value labels at their left end.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < vLabels.length; i++) {
			float y = vLabels.length == 1 ? top : top + (bottom - top) * i / (vLabels.length - 1);
			canvas.drawLine(left, y, right, y, gridPaint);
			canvas.drawText(vLabels[i], left - border / 4, y + textSize / 3, textPaint);
		}

		// Columns with the x labels below them.
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < hLabels.length; i++) {
			float x = hLabels.length == 1 ? left : left + (right - left) * i / (hLabels.length - 1);
			canvas.drawLine(x, top, x, bottom, gridPaint);
			if (i == 0) {
				textPaint.setTextAlign(Paint.Align.LEFT);
			} else if (i == hLabels.length - 1) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
			}
			canvas.drawText(hLabels[i], x, bottom + textSize * 1.2f, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		RectF area = new RectF(left, top, right, bottom);
		canvas.save();
		canvas.clipRect(area);
		for (GraphViewSeries s : series) {
			if (s.values != null && s.values.length > 0) {
				drawSeries(canvas, s, area, minX, maxX, minY, maxY);
			}
		}
		canvas.restore();

		if (showLegend && !series.isEmpty()) {
			drawLegend(canvas, area, textSize);
		}
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * A box at the right edge of the chart, placed by the legend align, with one colour swatch and
	 * description per series.
	 */
	private void drawLegend(Canvas canvas, RectF area, float textSize) {
		float lineHeight = textSize * 1.4f;
		float width = legendWidth * density;
		float height = lineHeight * series.size() + textSize / 2;
		float x = area.right - width - textSize / 2;
		float y;
		if (legendAlign == LegendAlign.TOP) {
			y = area.top + textSize / 2;
		} else if (legendAlign == LegendAlign.MIDDLE) {
			y = area.centerY() - height / 2;
		} else {
			y = area.bottom - height - textSize / 2;
		}
		legendPaint.setColor(0x80000000);
		canvas.drawRect(x, y, x + width, y + height, legendPaint);
		textPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < series.size(); i++) {
			GraphViewSeries s = series.get(i);
			float rowTop = y + textSize / 4 + i * lineHeight;
			legendPaint.setColor(s.color);
			canvas.drawRect(x + textSize / 3, rowTop + textSize / 4, x + textSize / 3 + textSize,
					rowTop + textSize, legendPaint);
			if (s.description != null) {
				canvas.drawText(s.description, x + textSize * 2, rowTop + textSize, textPaint);
			}
		}
	}

	/**
	 * Five evenly spaced labels from first to last, without decimals when the range is 5 or more.
	 */
	private static String[] makeLabels(double first, double last) {
		String[] labels = new String[5];
		boolean whole = Math.abs(last - first) >= 5;
		for (int i = 0; i < labels.length; i++) {
			double value = first + (last - first) * i / (labels.length - 1);
			labels[i] = whole ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
		}
		return labels;
	}
}
