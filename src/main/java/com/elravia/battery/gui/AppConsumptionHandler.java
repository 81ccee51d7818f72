/*
 * Turns numbered messages into updates of AppConsumptionActivity on the handler's looper. Codes 1,
 * 2 and 5 append a SectionItem header and then one app group to the shared items list. Code 3 ends
 * loading and shows either the filled list or the info text, and code 4 switches back to the
 * loading view. Code 6 calls setupLayout, and code 7 shows a status string. Every branch first
 * requires that the activity is not finishing and that its parent is non-null and not finishing.
 * Items build up in the order the messages arrive, so that order sets the section order.
 */
package com.elravia.battery.gui;

import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravia.battery.R;
import com.elravia.battery.list.SectionItem;

final class AppConsumptionHandler extends Handler {
	final AppConsumptionActivity activity;

	AppConsumptionHandler(AppConsumptionActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				// Only BATTERY_STATUS_DISCHARGING picks the uncharge string. Charging, full, not
				// charging and unknown all pick the charge string.
				if (activity.chargeState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					// The "%s %s" format joins the two resource strings with one space: the
					// wakeup_apps label first, then the charge-state label.
					activity.items.add(new SectionItem(String.format("%s %s",
							new Object[] {
									activity
											.getString(R.string.wakeup_apps),
									activity
											.getString(R.string.uncharge) })));
				} else {
					activity.items.add(new SectionItem(String.format("%s %s",
							new Object[] {
									activity
											.getString(R.string.wakeup_apps),
									activity
											.getString(R.string.charge) })));
				}
				// Nothing here clears items, so a second code-1 message appends another header and
				// the wakeup apps again.
				activity.items.addAll(this.activity.wakeupApps);
			}

			break;
		case 2:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				activity.items.add(new SectionItem(activity
						.getString(R.string.proactive_defense)));
				activity.items.addAll(this.activity.defenseApps);
			}
			break;
		case 3:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				// Loading is over here: the loading layout is hidden and the spinner's animation
				// is cleared, which stops the restart loop its listeners drive.
				activity.findViewById(R.id.loadingLinearLayout)
						.setVisibility(View.GONE);
				// The list stays hidden while its adapter contents are swapped. It is shown again
				// only when there is something to display.
				activity.findViewById(R.id.optimizeListview).setVisibility(
						View.GONE);
				activity.loadingView.clearAnimation();
				// An empty items list leaves the list hidden and shows showInfoText instead.
				if (!activity.items.isEmpty()) {
					activity.findViewById(R.id.showInfoText).setVisibility(
							View.GONE);
					// The adapter gets the whole accumulated items list, section headers included,
					// before it is attached to the ListView.
					this.activity.adapter.replaceItems(activity.items);
					((ListView) activity.findViewById(R.id.optimizeListview)).setAdapter(
							this.activity.adapter);
					activity.findViewById(R.id.optimizeListview).setVisibility(
							View.VISIBLE);

					// A saved position above 0 is restored, and then clearSelection is called.
					if (activity.selectedPosition > 0) {
						((ListView) activity.findViewById(R.id.optimizeListview))
								.setSelection(activity.selectedPosition);
						// Clearing the saved position after it is applied stops a later code-3
						// message from jumping back to the same row.
						activity.clearSelection();
					}
				} else {
					activity.findViewById(R.id.showInfoText).setVisibility(
							View.VISIBLE);
				}
			}

			break;
		case 4:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				// This is the reverse of code 3. It hides the list and shows the loading layout,
				// but the spinner animation is not started here.
				activity.findViewById(R.id.optimizeListview).setVisibility(
						View.GONE);
				activity.findViewById(R.id.loadingLinearLayout).setVisibility(
						View.VISIBLE);
			}
			break;
		case 5:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				activity.items.add(new SectionItem(activity
						.getString(R.string.wake_lock_permissions)));
				activity.items.addAll(this.activity.permissionApps);
			}
			break;
		case 6:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				LinearLayout mainLayout = (LinearLayout) activity
						.findViewById(R.id.appconsumptionMain);
				// setupLayout receives the appconsumptionMain LinearLayout from the current
				// content view.
				activity.setupLayout(mainLayout);
			}
			break;
		case 7:
			if (!this.activity.isFinishing()
					&& this.activity.getParent() != null
					&& !this.activity.getParent().isFinishing()) {
				// message.obj must be a String or null. Any other type throws ClassCastException,
				// and null leaves the current status text unchanged.
				String status = (String) message.obj;
				if (status != null) {
					activity.statusText.setText(status);

				}
			}
		}

	}
}
