/*
 * Asks the user to confirm powering off the device. On confirm it reads the saved command type and
 * sends the matching shell command line through the application's control manager. Confirm and
 * cancel both close the dialog.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

/**
 * This class represents the dialog to show powerOff button.
 */
public final class PowerOffDialog extends Dialog implements android.view.View.OnClickListener {

    public PowerOffDialog(Context context) {
        super(context, R.style.SampleDialog);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.powerofftiplayout);
        findViewById(R.id.btnShutdownOK).setOnClickListener(this);
        findViewById(R.id.btnShutdownCancel).setOnClickListener(this);
        // Full width, and a height that fits the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.btnShutdownOK) {
            // Read at click time, so a changed setting applies without recreating the dialog; a
            // missing key gives 0.
            BatteryConstants.poweroffCommandType = PreferenceManager
                    .getDefaultSharedPreferences(getContext()).getInt(
                            "PoweroffBatteryCommandTypeKey", 0);
            // Each command runs sync first to flush file system buffers, and the trailing carriage
            // return ends the line. A type other than 0, 1 or 2 sends nothing, but the dialog is
            // still dismissed.
            if (BatteryConstants.poweroffCommandType == 0) {
                BatteryApplication.app.getControlManager().sendCommand("sync;reboot -p\r");
            } else if (BatteryConstants.poweroffCommandType == 1) {
                BatteryApplication.app.getControlManager().sendCommand("sync;shutdown\r");
            } else if (BatteryConstants.poweroffCommandType == 2) {
                BatteryApplication.app.getControlManager().sendCommand("sync;poweroff -f\r");
            }
            dismiss();
        } else if (view.getId() == R.id.btnShutdownCancel)
            dismiss();
    }

}
