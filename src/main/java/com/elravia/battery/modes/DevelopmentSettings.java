/*
 * Builds the launch target for the system developer options screen: one explicit intent naming a
 * settings-package activity, wrapped in an ItemGroup tagged with this class's name.
 */
package com.elravia.battery.modes;

import android.content.Intent;

import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public final class DevelopmentSettings {

    static DevelopmentSettings instance = null;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static DevelopmentSettings getInstance() {
        if (instance == null) {
            instance = new DevelopmentSettings();
        }
        return instance;
    }

    public final ItemGroup getDevelopmentIntents() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings");
        List<Intent> intents = new ArrayList<Intent>();
        intents.add(intent);
        ItemGroup group = new ItemGroup(intents, this.getClass().getName());
        return group;
    }

}
