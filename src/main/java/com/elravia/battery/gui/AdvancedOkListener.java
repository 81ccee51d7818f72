package com.elravia.battery.gui;

import android.view.View;

import com.elravia.battery.gui.dialog.AnimatedDialog;

final class AdvancedOkListener implements View.OnClickListener {
	private final AnimatedDialog dialog;
	final AdvancedActivity activity;

	AdvancedOkListener(AdvancedActivity activity, AnimatedDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Dismisses the dialog if it is still showing, then always calls saveWifiTipType, even when the
	 * dialog was already gone.
	 */
	public final void onClick(View view) {
		if ((this.dialog != null) && (this.dialog.isShowing())
				&& (!this.activity.isFinishing())) {
			this.dialog.dismiss();
		}
		AdvancedActivity.saveWifiTipType(this.activity);
	}
}
