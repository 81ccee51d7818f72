/*
 * Applies numbered messages to ApplicationActivity on the handler's looper. Each branch runs only
 * when the activity is not finishing and its parent is non-null and not finishing. Code 4 writes a
 * protection line naming a package, and code 5 has the activity populate appListview. Code 2 ends
 * loading and attaches the adapter holding appItems, code 3 ends loading with an error message,
 * and code 6 shows a status text. Any other code is ignored.
 */
package com.elravia.battery.gui;

import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.elravia.battery.R;

final class ApplicationHandler extends Handler {
	final ApplicationActivity activity;

	ApplicationHandler(ApplicationActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 4:
			if ((!this.activity.isFinishing())
					&& (this.activity.getParent() != null)
					&& (!this.activity.getParent().isFinishing())) {
				String packageName = (String) message.obj;
				// Discharging picks the uncharge_protection prefix and any other chargeMode picks
				// charge_protection. The text is that prefix, a space, then the package name from
				// message.obj.
				activity.protectionText.setText(activity.chargeMode == BatteryManager.BATTERY_STATUS_DISCHARGING ? String
						.format("%s %s", new Object[] {
								this.activity
										.getString(R.string.uncharge_protection),
								packageName }) : String.format("%s %s",
						new Object[] {
								this.activity
										.getString(R.string.charge_protection),
								packageName }));
			}
			break;
		case 5:
			if ((!this.activity.isFinishing())
					&& (this.activity.getParent() != null)
					&& (!this.activity.getParent().isFinishing()))
				this.activity.populateList((ListView) activity
						.findViewById(R.id.appListview));
			break;
		case 2:
			if ((!this.activity.isFinishing())
					&& (this.activity.getParent() != null)
					&& (!this.activity.getParent().isFinishing())) {
				// The success path and the error path both stop the spinner and re-enable
				// refreshIcon, so another load can be started.
				activity.loadingView.clearAnimation();
				activity.findViewById(R.id.refreshIcon).setEnabled(
						true);
				activity.findViewById(R.id.loadLayout).setVisibility(View.GONE);
				activity.findViewById(R.id.appListview).setVisibility(View.GONE);
				// headerView takes precedence over protectionText. The header is added before
				// setAdapter because older ListView releases require headers to be added first.
				if (this.activity.headerView != null) {
					((ListView) activity.findViewById(R.id.appListview))
							.addHeaderView(this.activity.headerView);
				} else if (this.activity.protectionText != null) {
					((ListView) activity.findViewById(R.id.appListview))
							.addHeaderView(this.activity.protectionText);
				}
				// The adapter's items are replaced with appItems while the list is hidden, and the
				// list becomes visible only after the adapter is attached.
				this.activity.adapter.replaceItems(this.activity.appItems);
				((ListView) activity.findViewById(R.id.appListview)).setAdapter(
						this.activity.adapter);
				activity.findViewById(R.id.appListview).setVisibility(
						View.VISIBLE);
			}
			break;
		case 3:
			if ((!this.activity.isFinishing())
					&& (this.activity.getParent() != null)
					&& (!this.activity.getParent().isFinishing())) {
				// A non-null hookStatus yields the reopen message. Otherwise KitKat and later show
				// the HTML text left-aligned with live links, and older releases show the plain
				// data error string.
				if (this.activity.hookStatus != null)
					activity.errorText.setText(R.string.need_to_re_open_the_power_monitor);
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					this.activity.errorText.setGravity(Gravity.LEFT);
					// LinkMovementMethod makes the links in the HTML respond to taps. Without it
					// they would render but do nothing.
					this.activity.errorText.setMovementMethod(LinkMovementMethod
							.getInstance());
					this.activity.errorText.setText(Html
							.fromHtml(this.activity
									.getString(R.string.xposed_fix_info)));
				} else {
					this.activity.errorText
							.setText(R.string.get_battery_data_error);
				}
				this.activity.loadingView.clearAnimation();
				activity.findViewById(R.id.refreshIcon).setEnabled(
						true);
				this.activity.errorText.setVisibility(View.VISIBLE);
				// The error path swaps the loading block for the error block and makes their
				// shared container, loadLayout, visible.
				this.activity.findViewById(R.id.loadingLinearLayout)
						.setVisibility(View.GONE);
				this.activity.findViewById(R.id.errorTextLinearLayout)
						.setVisibility(View.VISIBLE);
				this.activity.findViewById(R.id.loadLayout).setVisibility(
						View.VISIBLE);
			}
			break;
		case 6:
			if ((!this.activity.isFinishing())
					&& (this.activity.getParent() != null)
					&& (!this.activity.getParent().isFinishing())) {
				// A null message.obj leaves the current status text in place.
				String text = (String) message.obj;
				if (text != null)
					this.activity.statusText.setText(text);
			}
			break;
		}
	}
}
