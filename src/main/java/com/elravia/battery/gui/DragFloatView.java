/*
 * Shows a translucent snapshot of a dragged row in its own window that follows the finger. The
 * constructor copies the ViewGroup's drawing cache into a bitmap, adds an ImageView with it
 * through WindowManager, and records the touch offsets. updatePosition moves that window for a new
 * touch y, and calcCenterOffset gives the row centre's y. release removes the window and recycles
 * the bitmap, and must come last, because floatView is null afterwards.
 */
package com.elravia.battery.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elravia.battery.R;
import com.elravia.battery.modes2.SettingItem;

final class DragFloatView {
	private Bitmap bitmap;
	private ImageView floatView;
	private final int groupHeight;
	private final int rawTouchOffset;
	private final SettingItem source;
	private final int touchOffsetY;
	private final WindowManager.LayoutParams windowParams;
	private final WindowManager windowManager;

	public DragFloatView(Context context, SettingItem item,
			ViewGroup viewGroup, MotionEvent event) {
		source = item;
		int touchY = (int) event.getY();
		// Distance from the row's top to the finger, in the event's local coordinates, so the row
		// moves without jumping under the finger.
		this.touchOffsetY = touchY - viewGroup.getTop();
		// The gap between screen y and local y converts local positions into the screen
		// coordinates the window uses.
		this.rawTouchOffset = (int) event.getRawY() - touchY;
		this.groupHeight = viewGroup.getHeight();
		// Turning the cache off and on again discards any stale cache, so getDrawingCache redraws
		// the row as it looks now.
		viewGroup.setDrawingCacheEnabled(false);
		viewGroup.setDrawingCacheEnabled(true);
		// createBitmap copies the cache, so the snapshot survives later cache reuse. A null cache,
		// for example from a zero-sized view, throws here.
		this.bitmap = Bitmap.createBitmap(viewGroup.getDrawingCache());
		this.windowParams = new WindowManager.LayoutParams();
		this.windowParams.gravity = Gravity.TOP;
		this.windowParams.alpha = 0.65f;
		this.windowParams.x = 0;
		// Example: touchY 300, group top 260 and rawY 500 give an offset of 40 and a raw offset of
		// 200, so y = 300 - 40 + 200 = 460, the row's top on screen.
		this.windowParams.y = (touchY - this.touchOffsetY + this.rawTouchOffset);
		this.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_FOCUSABLE and NOT_TOUCHABLE send touches through to the list underneath, which keeps
		// receiving the drag events.
		this.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		this.windowParams.format = PixelFormat.TRANSLUCENT;
		this.windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(context.getResources().getColor(
				R.color.black));
		if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
			imageView.setImageBitmap(this.bitmap);
		}
		this.windowManager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		this.windowManager.addView(imageView, this.windowParams);
		this.floatView = imageView;
	}

	final void release() {
		// The window is removed before floatView is nulled, because removeView needs the same view
		// instance that was added.
		this.windowManager.removeView(this.floatView);
		this.floatView.setVisibility(View.INVISIBLE);
		this.floatView = null;
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	final void updatePosition(int touchY) {
		// Same formula as in the constructor, so the snapshot keeps its original offset from the
		// finger.
		this.windowParams.y = (touchY - this.touchOffsetY + this.rawTouchOffset);
		this.windowManager.updateViewLayout(this.floatView, this.windowParams);
	}

	final int calcCenterOffset(int touchY) {
		// Example: touchY 300, offset 40 and height 80 give 260 + 40 = 300.
		int y = touchY - this.touchOffsetY;
		int height = y + groupHeight / 2;
		return height;
	}

	final SettingItem getSource() {
		return source;
	}
}
