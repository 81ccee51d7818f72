/*
 * Shows a popup of four rows, each with a toggle, from which the user picks one content type. The
 * chosen position is kept both in the shared preference "ContentType" and in the static
 * BatteryConstants.contentType. The constructor loads the saved index, then initButtons makes
 * every row and toggle call onClick and checks the toggle at that index. onClick maps a row or its
 * toggle to the toggle id, and selectContentType checks that toggle, unchecks the rest and saves
 * the new index.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

/**
 * This class represents the dialog to show the content type button.
 */
public final class ContentTypeDialog extends Dialog
        implements View.OnClickListener {

    private SharedPreferences preferences;

    /**
     * Rows whose whole area acts as a click target for the toggle at the same position in
     * toggleButtonIds.
     */
    private int[] relativeLayoutIds = {
            R.id.batteryRelativeLayout, R.id.speedRelativeLayout,
            R.id.ramRelativeLayout, R.id.ramAmountRelativeLayout
    };
    /**
     * The position of each id here is the integer saved as the content type, so reordering the
     * array changes what already stored values mean.
     */
    private int[] toggleButtonIds = {
            R.id.batteryToggleButton, R.id.speedToggleButton,
            R.id.ramToggleButton, R.id.ramAmountToggleButton
    };

    public ContentTypeDialog(Context context) {
        super(context, R.style.SampleDialog);
        setContentView(R.layout.floatationcontentlayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
        this.setCanceledOnTouchOutside(true);
        // The static value is reloaded from preferences before initButtons runs, so the saved
        // choice is the one checked; a missing key gives 0, the first toggle.
        BatteryConstants.contentType = preferences.getInt("ContentType", 0);
        initButtons();
    }

    private void initButtons() {
        for (int i = 0, length = relativeLayoutIds.length; i < length; i++) {
            RelativeLayout layout = (RelativeLayout) findViewById(relativeLayoutIds[i]);
            layout.setOnClickListener(this);
        }

        for (int i = 0, length = toggleButtonIds.length; i < length; i++) {
            TextToggleButton toggleButton = (TextToggleButton) findViewById(toggleButtonIds[i]);
            toggleButton.setOnClickListener(this);
            // A saved index outside 0..3 matches no position and leaves every toggle unchecked.
            if (BatteryConstants.contentType == i) {
                toggleButton.setChecked(true);
            } else {
                toggleButton.setChecked(false);
            }

        }
    }

    /**
     * Takes a toggle id, not an index. For example, the speed toggle id matches at i = 1, so 1 is
     * committed synchronously and made the current type, and the other three toggles are
     * unchecked.
     */
    private void selectContentType(int id) {
        for (int i = 0, length = toggleButtonIds.length; i < length; i++) {
            TextToggleButton toggleButton = (TextToggleButton) findViewById(toggleButtonIds[i]);
            if (id == toggleButtonIds[i]) {
                toggleButton.setChecked(true);
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("ContentType", i);
                edit.commit();
                BatteryConstants.contentType = i;
                // Only index 0 sets levelContentPicked, and nothing here ever clears it.
                if (i == 0) {
                    BatteryConstants.levelContentPicked = true;
                }
            } else {
                toggleButton.setChecked(false);
            }
        }
    }

    @Override
    public final void onClick(final View v) {
        // A row and its toggle lead to the same choice; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.batteryRelativeLayout:
            case R.id.batteryToggleButton:
                selectContentType(R.id.batteryToggleButton);
                break;
            case R.id.speedRelativeLayout:
            case R.id.speedToggleButton:
                selectContentType(R.id.speedToggleButton);
                break;
            case R.id.ramRelativeLayout:
            case R.id.ramToggleButton:
                selectContentType(R.id.ramToggleButton);
                break;
            case R.id.ramAmountRelativeLayout:
            case R.id.ramAmountToggleButton:
                selectContentType(R.id.ramAmountToggleButton);
                break;
            default:
                break;
        }

    }

}
