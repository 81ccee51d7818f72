/*
 * Reads and switches the device sync state, which is built from the background-data flag and the
 * master auto-sync flag, and supplies intents for the sync settings screen. The constructor
 * fetches the connectivity service, looks up a background-data setter by reflection and checks
 * receivers for the settings widget intent. updateSyncState either changes master auto-sync
 * directly or sends the widget broadcast. For that broadcast, onSendFinished announces an update
 * when the send reports result code 0.
 */
package com.elravia.battery.modes;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class SyncController implements PendingIntent.OnFinished {
    private final String modeName = "SyncMode";

    private boolean exported = false;

    private ConnectivityManager connectivityManager;

    private Method setBackgroundDataMethod;

    static SyncController instance = null;

    public SyncController() {
        connectivityManager = (ConnectivityManager) BatteryApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // If the method is absent or the lookup fails, the field is set to null instead of the
            // constructor throwing.
            setBackgroundDataMethod = connectivityManager.getClass().getMethod("setBackgroundDataSetting",
                    boolean.class);
        } catch (Exception e) {
            setBackgroundDataMethod = null;
        }
        List<ResolveInfo> queryBroadcastReceivers = BatteryApplication.app.getPackageManager().queryBroadcastReceivers(getWidgetIntent(), 0);

        if (queryBroadcastReceivers == null || queryBroadcastReceivers.isEmpty()) {
            return;
        }
        // Each non-null entry overwrites exported, so only the last one decides it, and an entry
        // without activity info counts as not exported. A null or empty query returns early and
        // leaves exported false.
        for (ResolveInfo ri : queryBroadcastReceivers) {
            if (ri != null) {
                exported = ri.activityInfo == null ? false : ri.activityInfo.exported;
            }
        }
        queryBroadcastReceivers.clear();
    }

    public static SyncController getInstance() {
        if (instance == null) {
            instance = new SyncController();
        }
        return instance;
    }

    /**
     * The explicit component, alternative category and data URI together match the intent that
     * updateSyncState builds and broadcasts.
     */
    public static Intent getWidgetIntent() {
        Intent i = new Intent();
        i.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        i.addCategory(Intent.CATEGORY_ALTERNATIVE);
        i.setData(Uri.parse("2"));
        return i;
    }

    /**
     * Returns two candidates in this order: the explicit sync settings activity, then the generic
     * sync settings action. newTask adds FLAG_ACTIVITY_NEW_TASK to both.
     */
    public final ItemGroup getSyncIntents(boolean newTask) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.accounts.SyncSettingsActivity"));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Intent syncSettingsAction = new Intent("android.settings.SYNC_SETTINGS");
        if (newTask) {
            syncSettingsAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<Intent> intents = new ArrayList<Intent>();
        intents.add(intent);
        intents.add(syncSettingsAction);

        ItemGroup ig = new ItemGroup(intents, this.getClass().getName());
        return ig;
    }

    public final boolean getBackgroundDataSetting() {
        return connectivityManager.getBackgroundDataSetting();
    }

    /**
     * Returns true only when background data and master auto-sync are both on; if either is off,
     * sync is reported as disabled.
     */
    public final boolean isSyncEnabled() {
        boolean backgroundData = connectivityManager.getBackgroundDataSetting();
        boolean syncAuto = ContentResolver.getMasterSyncAutomatically();
        return backgroundData && syncAuto;
    }

    public static void openSyncSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        // The activity is started from the application context, so the new-task flag is needed for
        // the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BatteryApplication.app.startActivity(intent);
    }

    /**
     * Both flags are read once up front, so exactly one of the four branches below runs. With
     * background data off, the widget broadcast is sent whatever auto-sync is. With it on, master
     * auto-sync is inverted, so on becomes off and off becomes on.
     */
    public final void updateSyncState() {
        boolean backgroundData = connectivityManager.getBackgroundDataSetting();
        boolean syncAuto = ContentResolver.getMasterSyncAutomatically();

        // Background data is toggled through the settings widget's sync button
        if (!backgroundData && !syncAuto) {
            Intent i = new Intent();
            i.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            i.addCategory(Intent.CATEGORY_ALTERNATIVE);
            i.setData(Uri.parse("2"));
            try {
                // Passing this as the finished callback makes onSendFinished run after delivery. A
                // failed send is only printed, and the state stays as it was.
                PendingIntent.getBroadcast(BatteryApplication.app.getBaseContext(), 0, i, 0).send(0, this, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (!backgroundData && syncAuto) {
            Intent i = new Intent();
            i.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            i.addCategory(Intent.CATEGORY_ALTERNATIVE);
            i.setData(Uri.parse("2"));
            try {
                PendingIntent.getBroadcast(BatteryApplication.app.getBaseContext(), 0, i, 0).send(0, this, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (backgroundData && !syncAuto) {
            ContentResolver.setMasterSyncAutomatically(true);
        }
        if (backgroundData && syncAuto) {
            ContentResolver.setMasterSyncAutomatically(false);
        }
    }

    /**
     * Only result code 0 triggers the update broadcast, so listeners hear nothing when the send
     * reports any other code.
     */
    @Override
    public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData,
                               Bundle resultExtras) {
        if (resultCode == 0) {
            Intent updateIntent = new Intent("android.intent.action.UPDATE_SYNC");
            BatteryApplication.app.sendBroadcast(updateIntent);
        }
    }

}
