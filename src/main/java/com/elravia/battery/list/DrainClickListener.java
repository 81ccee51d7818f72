/*
 * Wrench-button handler for a battery consumer row. It opens the settings screen that matches the
 * consumer's power type: display for screen, sync for idle, and the Bluetooth, Wi-Fi or mobile
 * data settings for those types. For each of these, the handler calls the controller's getInstance
 * and then its static settings opener.
 */
package com.elravia.battery.list;

import android.view.View;

import com.elravia.battery.gui.PowerConsumerType;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.SyncController;
import com.elravia.battery.modes.WifiController;

final class DrainClickListener implements View.OnClickListener {
    
    private final BatteryConsumer item;
    
    DrainClickListener(BatteryConsumer item) {
        this.item = item;
    }
    
    @Override
    public void onClick(View v) {
        // The constant is the receiver of each equals call, so a null consumer type matches no
        // branch instead of throwing.
        if (PowerConsumerType.SCREEN.equals(item.getUsage().getConsumerType())) {
            BrightnessMode.getInstance();
            BrightnessMode.openDisplaySettings();
        } else if (PowerConsumerType.IDLE.equals(item.getUsage().getConsumerType())) {
            SyncController.getInstance();
            SyncController.openSyncSettings();
        } else if (PowerConsumerType.BLUETOOTH.equals(item.getUsage().getConsumerType())) {
            BluetoothMode.getInstance();
            BluetoothMode.openSettings();
        } else if (PowerConsumerType.WIFI.equals(item.getUsage().getConsumerType())) {
            WifiController.getInstance();
            WifiController.openWifiSettings();
        } else if (PowerConsumerType.CELL.equals(item.getUsage().getConsumerType())) {
            MobileDataMode.getInstance();
            MobileDataMode.openSettings();
        } else if (PowerConsumerType.PHONE.equals(item.getUsage().getConsumerType())) {
            // Do nothing
        } else if (PowerConsumerType.APP.equals(item.getUsage().getConsumerType())) {
            // Do nothing
        }
    }
}
