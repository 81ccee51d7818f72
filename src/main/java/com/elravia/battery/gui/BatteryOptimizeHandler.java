/*
 * On message 1, shows the optimize list filled with the activity's current items, or shows the
 * info text when items is empty. Other codes are ignored.
 */
package com.elravia.battery.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BatteryOptimizeHandler extends Handler {
	final BatteryOptimizeActivity activity;

	BatteryOptimizeHandler(BatteryOptimizeActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (!this.activity.items.isEmpty()) {
				this.activity.infoText.setVisibility(View.GONE);
				// The list stays hidden while the adapter's items are replaced and it is
				// reattached, then it becomes visible again.
				this.activity.optimizeListView.setVisibility(View.GONE);
				this.activity.optimizeAdapter.replaceItems(activity.items);
				this.activity.optimizeListView
						.setAdapter(this.activity.optimizeAdapter);
				this.activity.optimizeListView.setVisibility(View.VISIBLE);
			} else {
				this.activity.infoText.setVisibility(View.VISIBLE);
				this.activity.optimizeListView.setVisibility(View.GONE);
			}

			break;
		}

	}
}
