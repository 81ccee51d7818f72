/*
 * Click listener that dismisses the activity's profileDialog only when the dialog exists, is
 * showing, and the activity is not finishing. Otherwise it does nothing.
 */
package com.elravia.battery.gui;

import android.view.View;

final class PoweroffDismissListener implements View.OnClickListener {
	final PoweroffSettingsActivity activity;

	PoweroffDismissListener(PoweroffSettingsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (this.activity.profileDialog != null && this.activity.profileDialog.isShowing() && !this.activity.isFinishing()) {
			this.activity.profileDialog.dismiss();
		}
	}
}
