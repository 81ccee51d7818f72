/*
 * Presents eight notification styles as rows with toggles and stores the chosen position as
 * "NotificationType", both in preferences and in BatteryConstants.notificationType. The
 * constructor loads the saved index before initButtons checks the matching toggle and makes every
 * row and toggle call onClick. A click is mapped to its toggle id, and selectNotificationStyle
 * updates the toggles and the stored index. A broadcast then tells receivers to apply the new
 * style.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

/**
 * This dialog shows up when you choose the notification style.
 */
public final class NotificationStyleDialog extends Dialog implements View.OnClickListener {

    private SharedPreferences preferences;

    /**
     * Clickable rows, in the same order as toggleButtonIds.
     */
    private int[] layoutIds = {
            R.id.defaultRelativeLayout,
            R.id.whiteRelativeLayout,
            R.id.greenRelativeLayout,
            R.id.orangeRelativeLayout,
            R.id.blueRelativeLayout,
            R.id.kittyRelativeLayout,
            R.id.circlegreenRelativeLayout,
            R.id.withoutRelativeLayout
    };
    /**
     * A toggle's position here is the saved style number, so reordering the array changes the
     * meaning of stored values.
     */
    private int[] toggleButtonIds = {
            R.id.defaultNotificationToggleButton,
            R.id.whiteToggleButton,
            R.id.greenToggleButton,
            R.id.orangeToggleButton,
            R.id.blueToggleButton,
            R.id.kittyToggleButton,
            R.id.circlegreenToggleButton,
            R.id.withoutToggleButton
    };

    public NotificationStyleDialog(final Context context) {
        super(context, R.style.SampleDialog);
        setContentView(R.layout.notificationstylesettinglayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
        this.setCanceledOnTouchOutside(true);
        // A missing key yields 0, which checks the default style toggle.
        BatteryConstants.notificationType = preferences.getInt("NotificationType", 0);
        initButtons();
    }

    private void initButtons() {
        for (int i = 0, length = layoutIds.length; i < length; i++) {
            findViewById(layoutIds[i]).setOnClickListener(this);
        }
        for (int i = 0, length = toggleButtonIds.length; i < length; i++) {
            TextToggleButton toggleButton = (TextToggleButton) findViewById(toggleButtonIds[i]);
            toggleButton.setOnClickListener(this);
            // A stored value outside 0..7 leaves all toggles unchecked.
            if (BatteryConstants.notificationType == i) {
                toggleButton.setChecked(true);
            } else {
                toggleButton.setChecked(false);
            }
        }
    }

    /**
     * For example, the orange toggle id matches at i = 3, so 3 is committed synchronously and made
     * current, and the other seven toggles are unchecked.
     */
    private void selectNotificationStyle(final int id) {
        for (int i = 0, length = toggleButtonIds.length; i < length; i++) {
            TextToggleButton toggleButton = (TextToggleButton) findViewById(toggleButtonIds[i]);
            if (id == toggleButtonIds[i]) {
                toggleButton.setChecked(true);
                final SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("NotificationType", i);
                edit.commit();
                BatteryConstants.notificationType = i;
            } else {
                toggleButton.setChecked(false);
            }
        }

        // Sent after every selection, including when the same style is picked again, so listeners
        // can redraw the notification with the current type.
        final Intent intent = new Intent("android.intent.action.UPDATE_NOTIFICATION_STYLE");
        getContext().sendBroadcast(intent);
    }

    @Override
    public final void onClick(final View v) {
        // Row clicks and toggle clicks for the same style are treated alike.
        switch (v.getId()) {
            case R.id.defaultRelativeLayout:
            case R.id.defaultNotificationToggleButton:
                selectNotificationStyle(R.id.defaultNotificationToggleButton);
                break;
            case R.id.whiteRelativeLayout:
            case R.id.whiteToggleButton:
                selectNotificationStyle(R.id.whiteToggleButton);
                break;
            case R.id.greenRelativeLayout:
            case R.id.greenToggleButton:
                selectNotificationStyle(R.id.greenToggleButton);
                break;
            case R.id.orangeRelativeLayout:
            case R.id.orangeToggleButton:
                selectNotificationStyle(R.id.orangeToggleButton);
                break;
            case R.id.blueRelativeLayout:
            case R.id.blueToggleButton:
                selectNotificationStyle(R.id.blueToggleButton);
                break;
            case R.id.kittyRelativeLayout:
            case R.id.kittyToggleButton:
                selectNotificationStyle(R.id.kittyToggleButton);
                break;
            case R.id.circlegreenRelativeLayout:
            case R.id.circlegreenToggleButton:
                selectNotificationStyle(R.id.circlegreenToggleButton);
                break;
            case R.id.withoutRelativeLayout:
            case R.id.withoutToggleButton:
                selectNotificationStyle(R.id.withoutToggleButton);
                break;
            default:
                break;
        }

    }
}
