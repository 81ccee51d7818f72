/*
 * A Handler that runs on the looper of the thread that built it and turns update-check and
 * download messages, keyed by message.what, into UI changes on BatteryManagerActivity. Codes 1, 2
 * and 4 handle check results, codes 3 and 8 end a download, codes 6 and 7 drive the download
 * progress bar, and code 9 shows a notice. The cases share the activity's loading dialog, download
 * progress dialog and progress bar, and they reach the update dialog through showUpdateDialog.
 */
package com.elravia.battery;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.common.update.AppVersionInfo;
import com.common.update.UpdateInfo;
import com.common.update.VersionInfo;
import com.elravia.base.ui.CustomizeToast;

import java.io.File;

final class UpdateHandler extends Handler {

	/**
	 * The activity whose dialogs, progress bar and methods every case uses.
	 */
	final BatteryManagerActivity activity;
	
	UpdateHandler(BatteryManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		// A code with no case here is ignored.
		switch (message.what) {
		// Code 1: the check failed. Closes the loading dialog and shows the failure toast.
		case 1: {
			// stop progress dialog
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing()) {
				activity.loadingDialog.dismiss();
			}
			
			CustomizeToast.makeText(
					activity.getBaseContext(), 
					R.string.check_for_updates_fails, 
					Toast.LENGTH_SHORT, 
					R.drawable.dialog_error_icon)
			.show();				
			
		}
		break;
		
		// Code 2: the result of a check the user started. Every outcome except a null object ends
		// in either the update dialog or a toast.
		case 2: {
			// stop progress dialog
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing()) {
				activity.loadingDialog.dismiss();
			}
			
			UpdateInfo updateInfo = (UpdateInfo)message.obj;
			// A null object ends the case silently, after the loading dialog has been closed.
			if (updateInfo != null) {
				try {
					int currentVersionCode = AppVersionInfo.getVersionCode(activity.getBaseContext());
					// A non-numeric server code makes parseInt throw, and the catch turns that
					// into the failure toast. For example, a server code of 12 against an
					// installed 11 opens the dialog, while 11 or lower gives the up-to-date toast.
					int serverVersionCode = Integer.parseInt(updateInfo.getVersionCode());
					Log.e("currentVersionCode", "currentVersionCode=" + currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode=" + serverVersionCode);
					if (serverVersionCode > currentVersionCode) {
						// The cast requires the object to also be a VersionInfo; if it is not, the
						// ClassCastException lands in the catch below.
						activity.showUpdateDialog((VersionInfo) updateInfo);
					} else if (serverVersionCode <= currentVersionCode) {
						CustomizeToast.makeText(
								activity.getBaseContext(), 
								R.string.your_current_version_is_the_newest, 
								Toast.LENGTH_SHORT, 
								R.drawable.dialog_ok_icon)
						.show();							
					}

				} catch (Exception ex) {
					CustomizeToast.makeText(
							activity.getBaseContext(), 
							R.string.check_for_updates_fails, 
							Toast.LENGTH_SHORT, 
							R.drawable.dialog_alert_icon)
					.show();	
				}
			}
		}
		break;
		
		// Code 4: the same comparison as code 2, but it closes no dialog and shows no toast. Only
		// a newer version is reported, and parse or cast failures are dropped.
		case 4: {
			UpdateInfo updateInfo = (UpdateInfo)message.obj;
			if (updateInfo != null) {
				try {
					int currentVersionCode = AppVersionInfo.getVersionCode(activity.getBaseContext());
					int serverVersionCode = Integer.parseInt(updateInfo.getVersionCode());
					Log.e("currentVersionCode", "currentVersionCode=" + currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode=" + serverVersionCode);
					if (serverVersionCode > currentVersionCode) {
						activity.showUpdateDialog((VersionInfo) updateInfo);
					}
				} catch (Exception ex) {
					// Do nothing
				}
			}
		}
		break;
		
		// Code 3: the download finished and obj is the APK file. The file goes to the package
		// installer through an ACTION_VIEW intent with request code 1002.
		case 3: {
			if (activity.downloadProgressDialog != null && activity.downloadProgressDialog.isShowing() && !activity.isFinishing()) {
				activity.downloadProgressDialog.dismiss();
			}
			File apkFile = (File)message.obj;
			try {
				Intent intent= new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// If no activity can handle the intent, startActivityForResult throws
				// ActivityNotFoundException, and the catch shows the cannot-run toast.
				activity.startActivityForResult(intent, 1002);
				// the check waits its 14 days only once the installer has started
				activity.saveUpdateTime(System.currentTimeMillis());
			} catch (Exception e) {
				CustomizeToast.makeText(
						activity.getBaseContext(), 
						R.string.can_not_run_this_app, 
						Toast.LENGTH_SHORT, 
						R.drawable.dialog_alert_icon)
				.show();
			}
		}
		break;
		
		// Code 8: the download failed. An arg1 of 1 gives the timeout toast; any other value gives
		// the generic failure toast.
		case 8: {
			if (activity.downloadProgressDialog != null && activity.downloadProgressDialog.isShowing() && !activity.isFinishing()) {
				activity.downloadProgressDialog.dismiss();
			}
			int errorCode = message.arg1;
			
			if (errorCode == 1) {
				CustomizeToast.makeText(
						activity.getBaseContext(), 
						R.string.connection_timed_out, 
						Toast.LENGTH_SHORT, 
						R.drawable.dialog_error_icon)
				.show();	
			} else {
				CustomizeToast.makeText(
						activity.getBaseContext(), 
						R.string.check_for_updates_fails, 
						Toast.LENGTH_SHORT, 
						R.drawable.dialog_error_icon)
				.show();	
			}
		}
		break;

		// Code 9 only shows a long notice and touches no dialog.
		case 9: {
			CustomizeToast.makeText(
					activity.getBaseContext(), 
					R.string.in_such_cases, 
					Toast.LENGTH_LONG, 
					R.drawable.dialog_alert_icon)
			.show();	
		}
		break;
		
		// Code 6 sets the maximum from arg1. ProgressBar clamps progress to its current maximum,
		// so any code 7 value handled before this is capped at the old total.
		case 6: {
			int maxSize = message.arg1;
			activity.progressBar.setMax(maxSize);
		}
		break;
		
		case 7: {
			int curSize = message.arg1;
			activity.progressBar.setProgress(curSize);
		}
		break;
		
		}
	}
	
}
