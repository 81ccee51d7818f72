package com.elravia.battery.gui;

import android.view.View;

final class PoweroffSettingsClickListener implements View.OnClickListener {

	final PoweroffSettingsActivity activity;
	
	PoweroffSettingsClickListener(final PoweroffSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The dialog is dismissed only when it is showing and the activity is not finishing.
		// saveProfile is called either way.
		if (activity.profileDialog != null && activity.profileDialog.isShowing() && !activity.isFinishing()) {
			activity.profileDialog.dismiss();
		}
		activity.saveProfile();
	}
}
