package com.elravia.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * The floating panel's dialog, shown by the service as a system-alert window. Key presses go to
 * the OnKeyListener, which decides what Back and Menu do (the service closes the panel on Back).
 * Without a listener the dialog acts as a plain Dialog.
 */
public class FloatationDialog extends Dialog {

	public interface OnKeyListener {
		void onKey(int keyCode, KeyEvent event);
	}

	private OnKeyListener keyListener;

	public FloatationDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setOnKeyListener(OnKeyListener listener) {
		this.keyListener = listener;
	}

	/**
	 * Back and Menu are left to the listener; other keys also take their normal path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyListener != null) {
			keyListener.onKey(keyCode, event);
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reached when Back arrives without a key-down here, e.g. from the back-gesture dispatcher.
	 */
	@Override
	public void onBackPressed() {
		if (keyListener != null) {
			keyListener.onKey(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			super.onBackPressed();
		}
	}
}
