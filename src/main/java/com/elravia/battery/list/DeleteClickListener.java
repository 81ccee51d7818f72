/*
 * Click handler for a filter row's delete icon. It reports its item to the adapter's
 * StatusListener through onRemoved and does nothing when no listener is set.
 */
package com.elravia.battery.list;

import android.view.View;

final class DeleteClickListener implements android.view.View.OnClickListener {

	final AppFilterAdapter adapter;
	
	private final AppItem entry;
	
	DeleteClickListener(AppFilterAdapter adapter, AppItem item) {
		this.adapter = adapter;
		this.entry = item;
	}
	
	@Override
	public final void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onRemoved(entry);
		}
	}
	
}
