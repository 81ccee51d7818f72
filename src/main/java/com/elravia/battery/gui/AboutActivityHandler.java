package com.elravia.battery.gui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.R;

/**
 * what 1 dismisses the loading dialog and shows a toast: arg1 == 1 gives the feedback message,
 * anything else the failure message. what 2 calls shareApp.
 */
final class AboutActivityHandler extends Handler {

	final AboutActivity activity;
	
	AboutActivityHandler(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// The dialog is dismissed only while it is showing and the activity is not
				// finishing.
				if (activity.loadingDialog != null
						&& activity.loadingDialog.isShowing()
						&& !activity.isFinishing()) {
					activity.loadingDialog.dismiss();
				}
				if (msg.arg1 == 1) {
					CustomizeToast.makeText(activity.getBaseContext(),
							R.string.msg_feedback, Toast.LENGTH_SHORT,
							R.drawable.dialog_default_icon).show();
				} else {
					CustomizeToast.makeText(activity.getBaseContext(),
							R.string.failure_feedback_msg, Toast.LENGTH_SHORT,
							R.drawable.dialog_error_icon).show();
				}
				break;
			case 2:
				AboutActivity.shareApp(activity);
				break;
		}
	}
}
