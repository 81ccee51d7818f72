/*
 * Runs on the looper it was created on. On message 1 it builds an AppListAdapter over the owning
 * dialog's items, attaches it, and scrolls to the saved filter position; other message codes do
 * nothing.
 */
package com.elravia.battery.gui.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elravia.battery.R;
import com.elravia.battery.list.AppListAdapter;

final class AppFilterHandler extends Handler {
	final AppFilterDialog owner;

	AppFilterHandler(AppFilterDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The list and bottom bar are hidden while the adapter is set, then shown again.
			owner.listView.setVisibility(View.GONE);
			View view = owner.findViewById(R.id.bottomLayout);
			if (view != null) {
				view.setVisibility(View.GONE);
			}

			owner.adapter = new AppListAdapter(owner.getContext(),
					owner.items);
			owner.listView.setAdapter(owner.adapter);
			

			owner.listView.setVisibility(View.VISIBLE);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}

			if (owner.filterPosition > 0) {
				owner.listView.setSelection(owner.filterPosition);
			}
			break;
		}
	}
}
