/*
 * On what 1, shows the activity's loaded power-off log: a non-empty logItems replaces the
 * adapter's items and shows the list, while an empty one hides the list and shows infoText.
 */
package com.elravia.battery.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PoweroffLogHandler extends Handler {

	final PoweroffLogActivity activity;
	
	PoweroffLogHandler(final PoweroffLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (!activity.logItems.isEmpty()) {
					activity.infoText.setVisibility(View.GONE);
					// The list stays hidden while its items are replaced and the adapter is
					// attached again, and is shown only afterwards.
					activity.listView.setVisibility(View.GONE);
					activity.logAdapter.replaceItems(activity.logItems);
					activity.listView.setAdapter(activity.logAdapter);
					activity.listView.setVisibility(View.VISIBLE);
				} else {
					activity.infoText.setVisibility(View.VISIBLE);
					activity.listView.setVisibility(View.GONE);
				}
				break;
		}
	}
}
