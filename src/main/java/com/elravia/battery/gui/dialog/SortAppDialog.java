/*
 * Popup for choosing how the app list is sorted, by total or by comparison, shown as two mutually
 * exclusive toggles. The constructor checks one toggle from the SortApp preference, where 1 or a
 * missing value means total. onClick keeps the pair opposite, then saveSortOrder stores the
 * choice, updates BatteryConstants.sortApp and resets the optional Resettable listener.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;
import com.elravia.battery.control.Resettable;

public final class SortAppDialog extends Dialog implements OnClickListener {
    private TextToggleButton totalToggle;
    private TextToggleButton comparisonToggle;
    /**
     * Field initialisers run after the super constructor call, so getContext already returns the
     * dialog's context here.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    private Resettable sortChangeListener;

    public SortAppDialog(Context context) {
        super(context, R.style.SampleDialog);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.sortapplayout);
        findViewById(R.id.comparisonLayout).setOnClickListener(this);
        findViewById(R.id.comparisonToggleButton).setOnClickListener(this);
        findViewById(R.id.totalToggleButton).setOnClickListener(this);
        findViewById(R.id.totalLayout).setOnClickListener(this);
        totalToggle = (TextToggleButton) findViewById(R.id.totalToggleButton);
        comparisonToggle = (TextToggleButton) findViewById(R.id.comparisonToggleButton);
        // Any stored value other than 1, such as 2, selects comparison.
        if (prefs.getInt("SortApp", 1) == 1) {
            totalToggle.setChecked(true);
            comparisonToggle.setChecked(false);
        } else {
            totalToggle.setChecked(false);
            comparisonToggle.setChecked(true);
        }
    }

    private void saveSortOrder() {
        Editor editor = prefs.edit();
        // 1 sorts by total usage, 2 by comparison
        BatteryConstants.sortApp = comparisonToggle.isChecked() ? 2 : 1;
        editor.putInt("SortApp", BatteryConstants.sortApp);
        editor.commit();
        // The listener is reset only after the commit, so it runs with the new order already
        // stored.
        if (this.sortChangeListener != null) {
            sortChangeListener.reset();
        }
    }

    public final void setSortChangeListener(Resettable sortChangeListener) {
        this.sortChangeListener = sortChangeListener;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    public final void onClick(View view) {
        // A row click flips its own toggle and forces the other toggle to the opposite. A toggle
        // click leaves the clicked toggle as it is and sets the other to its opposite. Every
        // listed id ends in saveSortOrder; other ids return without saving.
        switch (view.getId()) {
            case R.id.totalLayout:
                totalToggle.setChecked(totalToggle.isChecked() ? false : true);
                if (totalToggle.isChecked()) {
                    comparisonToggle.setChecked(false);
                    break;
                } else {
                    comparisonToggle.setChecked(true);
                    break;
                }
            case R.id.totalToggleButton:
                // Example: if total is checked after its click, comparison is unchecked and
                // saveSortOrder stores 1.
                comparisonToggle.setChecked(totalToggle.isChecked() ? false : true);
                break;
            case R.id.comparisonLayout:
                comparisonToggle.setChecked(comparisonToggle.isChecked() ? false : true);
                if (comparisonToggle.isChecked()) {
                    totalToggle.setChecked(false);
                } else {
                    totalToggle.setChecked(true);
                }
                saveSortOrder();
                return;
            case R.id.comparisonToggleButton:
                totalToggle.setChecked(comparisonToggle.isChecked() ? false : true);
                break;
            default:
                return;
        }
        saveSortOrder();
    }
}
