/*
 * Click listener that always calls openQuickCustomize, whichever view was clicked.
 */
package com.elravia.battery.gui;

import android.view.View;

final class SwitchClickListener implements View.OnClickListener {
	final SwitchActivity activity;

	SwitchClickListener(SwitchActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.openQuickCustomize();
	}
}
