package com.elravia.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring that fills clockwise from the top to the current value (0-100) with the value as "NN%" in
 * its middle. spin() fills the ring from empty up to the value again. With touch enabled, touching
 * the ring sets the value to the touched angle.
 */
public class RadialProgressWidget extends View {
	private static final int MAX_VALUE = 100;
	private static final int SPIN_STEPS = 30;
	// Frame step of the spin animation, in ms.
	private static final int FRAME_DELAY = 16;

	private int currentValue;
	// Value the ring shows while spinning; -1 when not spinning.
	private int spinValue = -1;
	private boolean touchEnabled = true;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	// Runs the animation frames; unlike View.post it also works before the view is attached.
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable spinRunnable = new Runnable() {
		public void run() {
			spinValue += Math.max(1, currentValue / SPIN_STEPS);
			if (spinValue >= currentValue) {
				spinValue = -1;
			} else {
				handler.postDelayed(this, FRAME_DELAY);
			}
			invalidate();
		}
	};

	public RadialProgressWidget(Context context) {
		super(context);
		init();
	}

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0xFF3A3A3A);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.BUTT);
		textPaint.setColor(0xFF212121);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int value) {
		this.currentValue = Math.max(0, Math.min(MAX_VALUE, value));
		invalidate();
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/**
	 * Fills the ring from 0 up to the current value.
	 */
	public void spin() {
		handler.removeCallbacks(spinRunnable);
		spinValue = 0;
		handler.post(spinRunnable);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Angle clockwise from the top, 0-360.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			if (angle < 0) {
				angle += 360;
			}
			setCurrentValue((int) Math.round(angle * MAX_VALUE / 360));
		}
		return true;
	}

	/**
	 * Square, sized by the smaller side when both are given; 120 dp when nothing limits it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int preferred = (int) (120 * getResources().getDisplayMetrics().density);
		int width = resolveSize(preferred, widthMeasureSpec);
		int height = resolveSize(preferred, heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size,
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : size);
	}

	/**
	 * The arc is red up to 20, orange up to 50 and green above.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int value = spinValue >= 0 ? spinValue : currentValue;
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2 - stroke;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(value <= 20 ? 0xFFE53935 : value <= 50 ? 0xFFFB8C00 : 0xFF43A047);
		canvas.drawCircle(cx, cy, radius, ringPaint);
		canvas.drawArc(oval, -90, value * 360f / MAX_VALUE, false, arcPaint);

		textPaint.setTextSize(size / 4);
		canvas.drawText(value + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
