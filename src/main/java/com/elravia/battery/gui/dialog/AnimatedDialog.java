/*
 * A dialog with the SampleDialog theme whose window uses the DialogAnimation style for its
 * transitions, and which closes on any touch that reaches the dialog rather than a child view.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elravia.battery.R;

public final class AnimatedDialog extends Dialog {

	public AnimatedDialog(final Context context) {
		super(context, R.style.SampleDialog);

		final WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}
}
