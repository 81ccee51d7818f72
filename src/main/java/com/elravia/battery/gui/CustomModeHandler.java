/*
 * Handler holding CustomModeActivity that overrides nothing, so sent messages are ignored.
 */
package com.elravia.battery.gui;

import android.os.Handler;

final class CustomModeHandler extends Handler {
	final CustomModeActivity activity;

	CustomModeHandler(CustomModeActivity activity) {
		this.activity = activity;
	}
}
