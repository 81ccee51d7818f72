/*
 * Handles messages for OptimizeActivity: what 1 calls shareScreenshot with the activity, and every
 * other what is ignored.
 */
package com.elravia.battery.gui;

import android.os.Handler;
import android.os.Message;

final class OptimizeHandler extends Handler {

	final OptimizeActivity activity;
	
	OptimizeHandler(final OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				OptimizeActivity.shareScreenshot(activity);
				break;
		}
	}
}
