/*
 * Click handler for a section header's share icon. It calls onComplete on the adapter's callback
 * when one is set and otherwise does nothing.
 */
package com.elravia.battery.list;

import android.view.View;

final class ShareClickListener implements android.view.View.OnClickListener {

	final AppConsumptionAdapter adapter;
	
	ShareClickListener(AppConsumptionAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v) {
		if (adapter.callback != null) {
			adapter.callback.onComplete();
		}
	}

}
