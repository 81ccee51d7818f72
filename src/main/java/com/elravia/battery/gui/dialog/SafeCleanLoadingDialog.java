/*
 * Plain dialog in the SampleDialog style that only shows the safe clean loading layout, with no
 * listeners or state.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elravia.battery.R;

public final class SafeCleanLoadingDialog extends Dialog {
    public SafeCleanLoadingDialog(Context context) {
        super(context, R.style.SampleDialog);
        setContentView(R.layout.safecleanloadinglayout);
    }
}
