/*
 * Callback from a dialog that reports a chosen int value and its dismissal.
 */
package com.elravia.battery.gui;

import android.app.Dialog;

public interface SelectionCallback {
	void onValueSelected(int value);

	void onDialogDismissed(Dialog dialog);
}
