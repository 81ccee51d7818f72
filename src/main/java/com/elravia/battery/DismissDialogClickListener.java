/*
 * Closes the activity's update dialog on click, but only when the dialog exists, is on screen and
 * the activity is not finishing.
 */
package com.elravia.battery;

import android.view.View;

final class DismissDialogClickListener  implements View.OnClickListener {

	final BatteryManagerActivity activity;
	
	DismissDialogClickListener(BatteryManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.updateDialog != null && activity.updateDialog.isShowing() && !activity.isFinishing()) {
			activity.updateDialog.dismiss();
		}		
	}

}
