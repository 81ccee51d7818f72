package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per pager screen; the dot of the current screen is filled.
 */
public class CircleFlowIndicator extends View {
	private int count;
	private int current;
	// Width of one pager screen; kept for the caller, the dots do not depend on it.
	private int flowWidth;
	private float radius;
	private float spacing;
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 8 * density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(density);
		inactivePaint.setColor(0xFFAAAAAA);
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setFlowWidth(int flowWidth) {
		this.flowWidth = flowWidth;
	}

	/**
	 * Highlights the dot of the given screen.
	 */
	public void onSwitched(int screen) {
		this.current = screen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * spacing) + getPaddingLeft()
				+ getPaddingRight() + 2;
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * The dots are centred in the view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowWidth = count * 2 * radius + Math.max(count - 1, 0) * spacing;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * (2 * radius + spacing);
			canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
