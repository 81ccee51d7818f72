/*
 * Adds drag-to-reorder to a ListView. Pressing on a row's icon, or to its right, starts a drag: a
 * floating view follows the finger and the row's slot holds a placeholder item. As the finger
 * moves, the placeholder is swapped one row at a time toward the row under the float's center,
 * shifting each row it passes. Near the list's top and bottom edges the list scrolls on its own.
 * On release, the dragged item replaces the placeholder. Rows are changed in place through the
 * adapter's getRow and setRow, and visible rows are rebound with getView.
 */
package com.elravia.battery.gui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elravia.battery.R;
import com.elravia.battery.list.QuickSettingsAdapter;
import com.elravia.battery.modes2.SettingItem;

public class QuickSettingsListView extends ListView {

	public QuickSettingsListView(Context context) {
		super(context);
		init(context);
	}

	public QuickSettingsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QuickSettingsListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/** 自动滚动的步长，当拖动点触碰到顶部或底部一定范围就自动滚动 **/
	private int slowScrollStep;
	private int fastScrollStep;

	/**
	 * Converts the scroll steps from dp to pixels: fast is 20 dp and slow is 8 dp, so a density of
	 * 2 gives 40 and 16 pixels.
	 */
	private void init(Context context) {
		final float density = context.getResources()
				.getDisplayMetrics().density;

		// 计算自动滚动的步长，当拖动点触碰到顶部和底部一定范围就自动滚动
		fastScrollStep = (int) (density * 20);
		slowScrollStep = (int) (density * 8);

		// 默认的占位对象
		placeholderItem = new SettingItem(-1, R.drawable.ic_3g_n,
				R.drawable.ic_3g_p, context.getString(R.string.status_unknown));

	}

	/** 相当于一个占位对象，当拖动的时候先把该占位值填充到拖动位置，经过的列表行跟它进行交换 */
	private SettingItem placeholderItem = null;

	/** 快捷设置的界面适配器，首次拖动时赋值以减少多次强转动作 **/
	private QuickSettingsAdapter adapter;

	/** 正在拖动的对象位置 **/
	private int dragPosition;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// 拖动需观察列表项按下的位置，把拖动图标显示在触摸位置
				final int downX = (int) ev.getX();
				final int downY = (int) ev.getY();
				int index = pointToPosition(downX, downY);
				if (index != INVALID_POSITION) {
					// pointToPosition returns an adapter position, and subtracting the first
					// visible position turns it into a child index.
					ViewGroup item = (ViewGroup) getChildAt(index
							- getFirstVisiblePosition());
					View anchor = item.findViewById(R.id.icon);
					// 仅当点击在移动图标上或其右侧才拦截，否则把触摸事件传递给列表
					if (anchor == null || downX < anchor.getLeft() - 8) {
						intercepted = super.onInterceptTouchEvent(ev);
						break;
					}
					if (adapter == null)
						adapter = (QuickSettingsAdapter) getAdapter();

					final SettingItem row = adapter.getRow(index);
					dragController = new DragFloatView(getContext(), row, item,
							ev);

					// The float view holds the dragged item while its slot shows the placeholder.
					// Rebinding the row's view makes the placeholder visible at once.
					adapter.setRow(index, placeholderItem);
					this.dragPosition = index;
					adapter.getView(index, item, null);

					Vibrator vibrator = (Vibrator) getContext().getSystemService(
							Context.VIBRATOR_SERVICE);
					if (vibrator != null) // 震动一下
						vibrator.vibrate(30);

					// Returns false even when a drag starts; onTouchEvent acts on any event it
					// receives while dragController is set.
					intercepted = false;
				} else
					intercepted = super.onInterceptTouchEvent(ev);
				break;
			default :
				intercepted = super.onInterceptTouchEvent(ev);
		}
		return intercepted;
	}

	private DragFloatView dragController;

	/** 拖动项调动位置一次，远处两者换值，适配器的数据列表改变 **/
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = true;
		if (dragController != null)
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN :
				case MotionEvent.ACTION_MOVE :
					final int touchX = (int) ev.getX();
					final int touchY = (int) ev.getY();

					dragController.updatePosition(touchY);

					// The target row is chosen from the float's center rather than from the
					// finger's position.
					int centerY = dragController.calcCenterOffset(touchY);
					int pos = pointToPosition(touchX, centerY);

					// 忽略无效位置
					if (pos != INVALID_POSITION) {
						// Position 0 is turned into 1, so the placeholder is never moved into the
						// first row.
						int targetPosition = pos == 0 ? 1 : pos;
						if (targetPosition != dragPosition) {
							if (targetPosition - dragPosition > 0) { // 正移
								int startPosition = dragPosition;
								// Moves the placeholder one row per step. With dragPosition 2 and
								// a target of 4, row 3's item moves to 2, then row 4's item moves
								// to 3, leaving the placeholder at 4. Each step rebinds both
								// affected row views.
								do {
									startPosition++;
									int matchOp = startPosition;
									int replaceOp = dragPosition;
									SettingItem matchItem = adapter
											.getRow(matchOp);
									adapter.setRow(matchOp, placeholderItem);
									adapter.setRow(replaceOp, matchItem);

									int firstPosition = getFirstVisiblePosition();
									adapter.getView(matchOp,
											getChildAt(matchOp - firstPosition),
											null);
									adapter.getView(replaceOp, getChildAt(replaceOp
											- firstPosition), null);
									dragPosition = startPosition;
								} while (startPosition != targetPosition);

							} else { // 负移
								// Mirrors the loop above: the placeholder moves up one row per
								// step, and each item it passes moves down one row.
								int startPosition = dragPosition;
								do {
									startPosition--;
									int matchOp = startPosition; // n-1
									int replaceOp = dragPosition;
									SettingItem matchItem = adapter
											.getRow(matchOp);
									adapter.setRow(matchOp, placeholderItem);
									adapter.setRow(replaceOp, matchItem);

									int firstPosition = getFirstVisiblePosition();
									adapter.getView(matchOp,
											getChildAt(matchOp - firstPosition),
											null);
									adapter.getView(replaceOp, getChildAt(replaceOp
											- firstPosition), null);
									dragPosition = startPosition;
								} while (startPosition != targetPosition);

							}
						}

						final int height = getHeight();
						// Defines the auto-scroll zones. For a height of 700, the edge zone is 200
						// px and the fast zone 100 px. A touchY of 50 scrolls up by fastScrollStep
						// and 150 by slowScrollStep; 550 scrolls down slowly and 650 down fast.
						final int edgeZone = (int) (height / 3.5f);
						final int fastZone = edgeZone / 2;

						int diff = 0;
						if (touchY < edgeZone) {
							if (touchY < fastZone)
								diff = -fastScrollStep;
							else
								diff = -slowScrollStep;
						} else if (touchY > height - edgeZone) {
							if (touchY > height - fastZone)
								diff = fastScrollStep;
							else
								diff = slowScrollStep;
						}

						if (diff != 0) { // 自动滚动一次步长
							// Auto-scroll runs only when the float's center is over a valid row,
							// because this block sits inside the valid-position check.
							int index = pointToPosition(touchX, touchY);
							View selectedListItem = getChildAt(index
									- getFirstVisiblePosition());
							if (selectedListItem != null) {
								// A negative diff puts the row lower, showing the rows above it; a
								// positive diff moves the row up and shows the rows below.
								int moveTo = selectedListItem.getTop() - diff;
								setSelectionFromTop(index, moveTo);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
					// 释放它，并把拖动项归位到占位符
					SettingItem sourceItem = dragController.getSource();
					adapter.setRow(dragPosition, sourceItem);

					int firstPosition = getFirstVisiblePosition();
					adapter.getView(dragPosition,
							getChildAt(dragPosition - firstPosition), null);

					// Resetting dragPosition and clearing the controller makes later touches fall
					// through to the default ListView handling.
					this.dragPosition = 0;
					dragController.release();
					dragController = null;
					break;
			}
		else
			handled = super.onTouchEvent(ev);
		return handled;
	}

}
