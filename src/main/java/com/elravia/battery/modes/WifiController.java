/*
 * Thin wrapper over the Wi-Fi service that switches and reads Wi-Fi state and offers the Wi-Fi
 * settings screen, either as a one-intent group or launched directly. The constructor fetches the
 * service once, and getInstance hands out one shared instance.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public final class WifiController {

    static WifiController instance = null;

    private WifiManager wifiManager;

    public static WifiController getInstance() {
        if (instance == null) {
            instance = new WifiController();
        }
        return instance;
    }

    public WifiController() {
        wifiManager = (WifiManager) BatteryApplication.app.getSystemService(Context.WIFI_SERVICE);
    }

    public final void setWifiEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    public final int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * Holds a single candidate, the generic Wi-Fi settings action; newTask decides whether
     * FLAG_ACTIVITY_NEW_TASK is added.
     */
    public final ItemGroup getWifiIntents(boolean newTask) {

        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        List<Intent> intents = new ArrayList<Intent>();
        intents.add(intent);

        ItemGroup group = new ItemGroup(intents, this.getClass().getName());
        return group;
    }

    public static void openWifiSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // The launch goes through the application context, which needs the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BatteryApplication.app.startActivity(intent);
    }

}
