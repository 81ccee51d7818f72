/*
 * Wraps the Wi-Fi service to read and switch the hotspot state through methods looked up by
 * reflection, and lists candidate intents for tethering and Wi-Fi settings screens. Reflection
 * failures never escape: the state read falls back to a fixed value, and switching reports false.
 * getInstance hands out one shared instance.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class WifiApController {

    static WifiApController instance = null;

    private WifiManager wifiManager;

    private Method getWifiApStateMethod;

    public static WifiApController getInstance() {
        if (instance == null) {
            instance = new WifiApController();
        }
        return instance;
    }

    public WifiApController() {
        wifiManager = (WifiManager) BatteryApplication.app.getSystemService(Context.WIFI_SERVICE);
    }

    // Falls back to 4 when the hidden API cannot be called
    public final int getWifiApState() {
        int wifiApState;
        try {
            getWifiApStateMethod = wifiManager.getClass().getMethod("getWifiApState", new Class[0]);
            // The invoke result is unboxed from Integer. Any exception, including a missing method
            // or a null result, falls into the catch block.
            wifiApState = (Integer) getWifiApStateMethod.invoke(wifiManager);
        } catch (Exception e) {
            wifiApState = 4;
        }
        return wifiApState;
    }

    /**
     * Builds six candidates in a fixed order: the explicit tether screen, a tether component in
     * another package, the hotspot screen, the peer-to-peer screen, the Wi-Fi screen and finally
     * the generic Wi-Fi settings action. newTask adds FLAG_ACTIVITY_NEW_TASK to each one, and the
     * list order is kept in the group.
     */
    public final ItemGroup getTetherIntents(boolean newTask) {
        final List<Intent> intents = new ArrayList<Intent>();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(intent);

        Intent lenovo = new Intent(Intent.ACTION_MAIN);
        lenovo.setClassName("com.lenovo.android.settings.tether", "com.lenovo.android.settings.tether.TetherSettings");
        if (newTask) {
            lenovo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(lenovo);

        Intent wifiApSettings = new Intent(Intent.ACTION_MAIN);
        wifiApSettings.setClassName("com.android.settings", "com.android.settings.wifi.WifiApSettings");
        if (newTask) {
            wifiApSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(wifiApSettings);

        Intent wifiP2pSettings = new Intent(Intent.ACTION_MAIN);
        wifiP2pSettings.setClassName("com.android.settings", "com.android.settings.wifi.p2p.WifiP2pSettings");
        if (newTask) {
            wifiP2pSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(wifiP2pSettings);

        Intent wifiSettings = new Intent(Intent.ACTION_MAIN);
        wifiSettings.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        if (newTask) {
            wifiSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(wifiSettings);

        Intent wifiSettingsAction = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        if (newTask) {
            wifiSettingsAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(wifiSettingsAction);

        ItemGroup group = new ItemGroup(intents, this.getClass().getName());
        return group;
    }

    /**
     * Enabling first switches Wi-Fi client mode off and then calls the hidden setter with a null
     * configuration. Disabling skips the first step and only calls the setter.
     */
    public final boolean setWifiApEnabled(boolean enabled) {
        if (enabled) {
            wifiManager.setWifiEnabled(false);
        }
        boolean result;
        try {
            // The Boolean from the call is returned as it is. Any reflection or invocation failure
            // returns false, so true only comes from the call itself reporting success.
            result = (Boolean) wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE)
                    .invoke(wifiManager, null, enabled);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}
