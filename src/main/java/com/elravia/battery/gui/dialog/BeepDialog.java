/*
 * Shows a popup with three on/off switches for alert sounds (power full, charger status, optional
 * info). Each switch is kept in step with a static flag in BatteryConstants and a boolean in the
 * default shared preferences. setupViews loads the saved booleans into the flags and then into the
 * toggles. onClick writes all three toggle states back through saveSettings after any click on a
 * row or a toggle. A row click flips its toggle first, while a toggle click saves the toggles as
 * they stand after their own click handling.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

public final class BeepDialog extends Dialog implements OnClickListener {
    private SharedPreferences prefs;
    private TextToggleButton powerFullToggle;
    private TextToggleButton chargerStatusToggle;
    private TextToggleButton optInfoToggle;
    /**
     * Row layouts whose whole area acts as a tap target; setupViews registers this dialog as
     * listener for each, and onClick flips the matching toggle.
     */
    private int[] clickableLayoutIds = {R.id.powerFullRelativeLayout, R.id.chargerStatusRelativeLayout, R.id.optInfoRelativeLayout};

    public BeepDialog(Context context) {
        super(context, R.style.SampleDialog);
        setupViews();
    }

    private void setupViews() {
        // Preferences must be fetched before the three flags below are read from them.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        setContentView(R.layout.beeppopupwindowlayout);
        getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
        for (int i = 0; i < clickableLayoutIds.length; i++) {
            findViewById(clickableLayoutIds[i]).setOnClickListener(this);
        }
        // Pairs are chargeStatusTipKey to chargeStatusTip (default false), importantInfoKey to
        // importantInfo and powerFullTipKey to powerFullTip (both default true);
        // saveSettings must keep the same pairing.
        BatteryConstants.chargeStatusTip = prefs.getBoolean(BatteryConstants.chargeStatusTipKey, false);
        BatteryConstants.importantInfo = prefs.getBoolean(BatteryConstants.importantInfoKey, true);
        BatteryConstants.powerFullTip = prefs.getBoolean(BatteryConstants.powerFullTipKey, true);
        // Toggles are looked up only after setContentView, because findViewById searches the
        // inflated layout.
        powerFullToggle = (TextToggleButton) findViewById(R.id.powerFullToggleButton);
        chargerStatusToggle = (TextToggleButton) findViewById(R.id.chargerStatusToggleButton);
        optInfoToggle = (TextToggleButton) findViewById(R.id.optInfoToggleButton);
        powerFullToggle.setOnClickListener(this);
        optInfoToggle.setOnClickListener(this);
        chargerStatusToggle.setOnClickListener(this);
        powerFullToggle.setChecked(BatteryConstants.powerFullTip);
        optInfoToggle.setChecked(BatteryConstants.importantInfo);
        chargerStatusToggle.setChecked(BatteryConstants.chargeStatusTip);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Copies every toggle into its static flag and persists all three together, so any click
     * rewrites the full set; commit writes synchronously before returning.
     */
    private void saveSettings() {
        BatteryConstants.chargeStatusTip = chargerStatusToggle.isChecked();
        BatteryConstants.importantInfo = optInfoToggle.isChecked();
        BatteryConstants.powerFullTip = powerFullToggle.isChecked();
        Editor editor = prefs.edit();
        editor.putBoolean(BatteryConstants.chargeStatusTipKey, BatteryConstants.chargeStatusTip);
        editor.putBoolean(BatteryConstants.importantInfoKey, BatteryConstants.importantInfo);
        editor.putBoolean(BatteryConstants.powerFullTipKey, BatteryConstants.powerFullTip);
        editor.commit();
    }

    public final void onClick(View view) {
        // Row ids invert their toggle and then save, while toggle ids save without changing state
        // here. The chargerStatus cases reach the saveSettings call after the switch by break; the
        // powerFull and optInfo toggle cases save and return, with the same effect. Unknown ids
        // return without saving.
        switch (view.getId()) {
            case R.id.powerFullRelativeLayout:
                // Example: a checked toggle becomes unchecked, and the saveSettings call after the
                // switch then stores false under powerFullTipKey.
                powerFullToggle.setChecked(powerFullToggle.isChecked() ? false : true);
                break;
            case R.id.powerFullToggleButton:
                saveSettings();
                return;
            case R.id.chargerStatusRelativeLayout:
                chargerStatusToggle.setChecked(chargerStatusToggle.isChecked() ? false : true);
                break;
            case R.id.chargerStatusToggleButton:
                break;
            default:
                return;
            case R.id.optInfoRelativeLayout:
                optInfoToggle.setChecked(optInfoToggle.isChecked() ? false : true);
                break;
            case R.id.optInfoToggleButton:
                saveSettings();
                return;
        }
        saveSettings();
    }

}
