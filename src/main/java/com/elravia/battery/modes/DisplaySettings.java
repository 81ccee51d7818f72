/*
 * Reads the system screen-off timeout and turns it into display text, and builds the intent group
 * that opens the display settings screen. getScreenTimeoutText gets its number from
 * getScreenOffTimeout, which reads the value in milliseconds through the application's content
 * resolver.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.provider.Settings;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public final class DisplaySettings {

    static DisplaySettings instance = null;

    public static DisplaySettings getInstance() {
        if (instance == null) {
            instance = new DisplaySettings();
        }
        return instance;
    }

    /**
     * Picks a string by range: 0 or less gives the never text, under 60000 gives whole seconds,
     * and anything else gives whole minutes by integer division. So 30000 gives 30 seconds, 60000
     * and 90000 both give 1 minute in the singular form, and 120000 gives 2 minutes.
     */
    public static String getScreenTimeoutText() {
        String buf = null;
        int timeout = getScreenOffTimeout();

        if (timeout <= 0)
            buf = BatteryApplication.app.getString(R.string.screen_timeout_value_never);
        else if (timeout < 60000)
            buf = BatteryApplication.app.getString(R.string.screen_timeout_value_seconds, timeout / 1000);
        else {
            int min = timeout / 60000;
            if (min == 1)
                buf = BatteryApplication.app.getString(R.string.screen_timeout_value_minute, min);
            else
                buf = BatteryApplication.app.getString(R.string.screen_timeout_value_minutes, min);

        }
        return buf;
    }

    private static int getScreenOffTimeout() {
        int timeout = 0;
        try {
            // A missing setting is swallowed here and 0 is returned, which getScreenTimeoutText
            // shows as never.
            timeout = Settings.System.getInt(BatteryApplication.app.getContentResolver(), "screen_off_timeout");
        } catch (Settings.SettingNotFoundException e) {
        }

        return timeout;
    }

    public final ItemGroup getDisplaySettingsIntents(boolean newTask) {
        Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<Intent> intents = new ArrayList<Intent>();
        intents.add(intent);
        ItemGroup group = new ItemGroup(intents, this.getClass().getName());
        return group;
    }

}
