/*
 * Forwards state-change broadcasts to the RemindDialog it was created for. It refreshes the panel
 * in the itemManager slot that belongs to the broadcast's action: Wi-Fi to main, Bluetooth to
 * backup, hotspot to extra and GPS to right. Other actions, among them UPDATE_SYNC from the
 * dialog's filter, have no effect.
 */
package com.elravia.battery.gui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class RemindReceiver extends BroadcastReceiver {
    /**
     * The dialog whose itemManager slots are read on each broadcast.
     */
    final RemindDialog owner;

    RemindReceiver(RemindDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A slot stays null until refreshItems adds that feature's row, so this check skips
            // the refresh in that case.
            if (owner.itemManager.getMainControl() != null) {
                owner.itemManager.getMainControl().refresh();
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (owner.itemManager.getBackupControl() != null) {
                owner.itemManager.getBackupControl().refresh();
            }
        }  else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            if (owner.itemManager.getExtraControl() != null) {
                owner.itemManager.getExtraControl().refresh();
            }
        } else if ("android.intent.action.UPDATE_GPS".equals(action)) {
            if (owner.itemManager.getRightControl() != null) {
                owner.itemManager.getRightControl().refresh();
            }
        }
    }
}
