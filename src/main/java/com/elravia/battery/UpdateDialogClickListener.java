/*
 * Click handler for the update dialog's confirm action, built with the UpdateInfo the dialog
 * shows.
 */
package com.elravia.battery;

import android.view.View;

import com.common.update.UpdateInfo;

final class UpdateDialogClickListener implements View.OnClickListener {

	final BatteryManagerActivity activity;
	
	private final UpdateInfo updateInfo;
	
	UpdateDialogClickListener(BatteryManagerActivity activity, UpdateInfo updateInfo) {
		this.activity = activity;
		this.updateInfo = updateInfo;
	}
	
	@Override
	public final void onClick(View v) {
		// The dismissal is guarded so that a dialog already gone, or an activity that is
		// finishing, is left alone.
		if (activity.updateDialog != null && activity.updateDialog.isShowing() && !activity.isFinishing()) {
			activity.updateDialog.dismiss();
		}

		// Runs even when the dialog was not showing, so every click starts a download of the
		// stored URL.
		activity.startDownload(updateInfo.getDownloadUrl());
	}

}
