/*
 * Click listener for the advanced screen's cancel button. It dismisses the dialog only when the
 * dialog exists, is showing, and the activity is not finishing.
 */
package com.elravia.battery.gui;

import android.view.View;

import com.elravia.battery.gui.dialog.AnimatedDialog;

final class AdvancedCancelListener implements View.OnClickListener {
	private final AnimatedDialog dialog;
	final AdvancedActivity activity;

	AdvancedCancelListener(AdvancedActivity activity, AnimatedDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		// Dismissing while the activity is finishing could act on a window that is being torn
		// down, so that case does nothing.
		if (this.dialog != null && this.dialog.isShowing()
				&& !this.activity.isFinishing()) {
			this.dialog.dismiss();
		}
	}
}
