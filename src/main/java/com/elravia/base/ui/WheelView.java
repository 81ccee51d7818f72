/*
 * Keeps a current index into a WheelAdapter and a pixel offset, and draws the rows around that
 * index shifted by the offset. Drags feed doScroll directly, while flings and snaps drive a
 * Scroller whose frames scrollRunnable posts to the main looper and passes to the same doScroll.
 * doScroll turns each half row of offset into a step of currentItem through setCurrentItem.
 * justify animates whatever offset remains back to zero.
 */
package com.elravia.base.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A vertical picker: the current item sits in the middle band with its neighbours above and below,
 * and an optional label beside it. Dragging or flinging moves through the items; every change of
 * the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	// Rows shown at once; the middle one is the current item.
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Length in ms of the slide back to rest that justify starts.
	 */
	private static final int SNAP_DURATION = 200;
	// Frame step of the fling and snap animation, in ms.
	private static final int FRAME_DELAY = 16;

	/**
	 * Text size in px. Callers set it after inflation, so it is read each time the wheel is measured
	 * or drawn.
	 */
	public int textSize;

	private WheelAdapter adapter;
	/**
	 * Index of the middle row; only setCurrentItem changes it, so listeners see every change.
	 */
	private int currentItem;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	// Distance in px the items are moved from their rest position; positive moves them down.
	private int scrollingOffset;
	private float lastTouchY;
	/**
	 * Scroller position already applied by scrollRunnable; reset to 0 whenever a new snap or fling
	 * starts at 0.
	 */
	private int lastScrollY;
	/**
	 * True while a fling runs, so its end is followed by a snap; a snap itself runs with it false.
	 */
	private boolean flinging;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	private Paint linePaint = new Paint();

	// Runs the animation frames; unlike View.post it also works before the view is attached.
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * One animation frame: applies the Scroller's movement since the last frame to the items and
	 * reposts itself every FRAME_DELAY ms until the Scroller finishes.
	 */
	private final Runnable scrollRunnable = new Runnable() {
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// A growing Scroller y moves the items up. In a snap from offset 20 the Scroller runs
			// y from 0 to 20, so the deltas add up to -20 and the offset ends at 0.
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Once the items stop at an end, the rest of a fling is dropped.
			if (flinging && Math.abs(scrollingOffset) >= getItemHeight() / 2 && atEnd(scrollingOffset)) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (flinging) {
				flinging = false;
				justify();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		textSize = (int) (16 * getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		itemPaint.setColor(0xFF888888);
		valuePaint.setColor(0xFF000000);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint.setColor(0x30A0C0E0);
		linePaint.setColor(0xFF8AA8C8);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items is ignored. A real change is reported to the listeners
	 * after currentItem holds the new index.
	 */
	public void setCurrentItem(int index) {
		// Also covers an empty adapter, where every index is out of range.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	/**
	 * Drawn to the right of the current value, e.g. "%".
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Row height: a textSize of 32 gives 64 px rows and, with VISIBLE_ITEMS 5, a 320 px tall
		// view before padding.
		return textSize * 2;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * True when moving the items by offset would pass the first or the last item.
	 */
	private boolean atEnd(int offset) {
		// A positive offset brings earlier items toward the middle, so it is at an end on the
		// first item; a negative one is at an end on the last item.
		return (offset > 0 && currentItem == 0) || (offset < 0 && currentItem == getCount() - 1);
	}

	/**
	 * Moves the items by delta px. Each whole item passed makes the neighbour current; the items stop
	 * half an item past either end.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int item = currentItem;
		// With 64 px rows, an offset of 10 plus a delta of 30 gives 40, past the 32 px half row,
		// so the previous item becomes current and the offset becomes -24.
		while (scrollingOffset > itemHeight / 2 && item > 0) {
			item--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && item < getCount() - 1) {
			item++;
			scrollingOffset += itemHeight;
		}
		// The clamp only changes the offset when no neighbour is left to step to, which stops the
		// items half a row past the end.
		scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
		setCurrentItem(item);
		invalidate();
	}

	/**
	 * Slides the items back to rest on the current item.
	 */
	private void justify() {
		// Any running fling or snap frame chain is dropped first, so only one chain posts frames
		// at a time.
		handler.removeCallbacks(scrollRunnable);
		if (scrollingOffset == 0) {
			return;
		}
		lastScrollY = 0;
		scroller.forceFinished(true);
		// The Scroller then runs y from 0 to the offset, which scrollRunnable turns into movement
		// back to rest.
		scroller.startScroll(0, 0, 0, scrollingOffset, SNAP_DURATION);
		handler.post(scrollRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or snap, leaving the items where they are until release.
			handler.removeCallbacks(scrollRunnable);
			scroller.forceFinished(true);
			flinging = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is truncated to whole px; lastTouchY moves only when a pixel was applied,
			// so slow sub-pixel moves still add up.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Releases at or below the system fling threshold just snap to the nearest row.
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollY = 0;
				flinging = true;
				// The velocity is negated so a downward flick, with positive velocity, moves the
				// Scroller toward negative y and the items down; the wide bounds leave stopping to
				// the end check in scrollRunnable.
				scroller.fling(0, 0, 0, -velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				handler.post(scrollRunnable);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		valuePaint.setTextSize(textSize);
		float maxText = 0;
		// Width fits the widest item measured in the bold value paint, whether or not it is
		// current.
		for (int i = 0; i < getCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				maxText = Math.max(maxText, valuePaint.measureText(item));
			}
		}
		if (label != null) {
			// Room for the label plus a gap of half a text size.
			maxText += textSize / 2 + valuePaint.measureText(label);
		}
		int width = (int) maxText + 2 * textSize + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		if (adapter == null) {
			return;
		}
		// Text baseline offset that centres a line of text on a row's middle.
		float baseline = -(itemPaint.descent() + itemPaint.ascent()) / 2;
		// With 5 visible rows half is 3, so rows -3 to 3 are drawn: one beyond each visible edge,
		// filling the space a scrolled row leaves.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			// Indexes past either end give null from the adapter and leave that row empty.
			String item = adapter.getItem(currentItem + i);
			if (item == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			Paint paint = (i == 0) ? valuePaint : itemPaint;
			float textWidth = paint.measureText(item);
			canvas.drawText(item, centerX - textWidth / 2, y + baseline, paint);
			if (i == 0 && label != null) {
				// The label starts a quarter text size after the current value and uses its bold
				// paint.
				canvas.drawText(label, centerX + textWidth / 2 + textSize / 4, y + baseline, valuePaint);
			}
		}
	}
}
