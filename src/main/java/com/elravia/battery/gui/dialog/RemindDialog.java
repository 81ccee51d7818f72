/*
 * Pops up a quick-settings list with a row for each feature whose state counts as on: Wi-Fi, the
 * hotspot, Bluetooth and, below Honeycomb, GPS. refreshItems rebuilds the list and calls show only
 * if it added at least one row, and it stores each row's SliderPanel in its own slot of
 * itemManager. show registers RemindReceiver for state-change broadcasts, and the receiver
 * refreshes the matching panel. dismiss removes the rows and unregisters the receiver.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.WifiApController;
import com.elravia.battery.modes.WifiController;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;
import com.elravia.battery.slider.SliderControls;
import com.elravia.battery.slider.SliderPanel;

/**
 * The class is for showing quick setting items' information.
 */
public final class RemindDialog extends Dialog {

    /* The tag of class name for logging. */
    private final String tag = "RemindDialog";
    /**
     * Created together with this dialog so it can reach itemManager when a broadcast arrives.
     */
    private BroadcastReceiver receiver = new RemindReceiver(this);
    private LinearLayout container;
    /**
     * Set when refreshItems adds any feature row; it decides whether the dialog is shown.
     */
    private boolean hasItems = false;
    /**
     * Holds the panel of each shown row in its own slot: main for Wi-Fi, extra for the hotspot,
     * backup for Bluetooth and right for GPS. RemindReceiver reads these slots through package
     * access.
     */
    SliderControls itemManager = new SliderControls();

    /**
     * Contains the actions RemindReceiver handles, plus UPDATE_SYNC, which has no branch in the
     * receiver.
     */
    private IntentFilter filter = new IntentFilter();

    public RemindDialog(Context context) {
        super(context, R.style.SampleDialog);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("android.intent.action.UPDATE_GPS");
        filter.addAction("android.intent.action.UPDATE_SYNC");
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.reminddialog);
        // This later assignment replaces the DialogAnimation set above, so PopupwindowInStyle is
        // the animation in effect.
        getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
        container = (LinearLayout) findViewById(R.id.remindLinearLayout);
        // Full screen width, with a height that fits the rows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rebuilds the list from scratch on each call: it clears the old views and adds the title and
     * a divider, then one row and one divider per active feature.
     */
    public final void refreshItems() {
        // Any Throwable thrown while building is caught below and the method returns quietly; if
        // it is thrown before the hasItems check, the dialog is not shown.
        try {
            // Reset before the features are checked, so only this call's rows decide whether to
            // show.
            hasItems = false;
            container.removeAllViews();
            // Title
            View titleView = getLayoutInflater().inflate(R.layout.rowseparatorlayout, null);
            ((TextView) titleView.findViewById(R.id.title)).setText(R.string.quick_settings);
            container.addView(titleView);

            ImageView titleDivider = new ImageView(getContext());
            titleDivider.setBackgroundResource(R.drawable.divider);
            container.addView(titleDivider);

            // Wifi Switch
            int wifiState = WifiController.getInstance().getWifiState();
            // The enabling state also counts as on, so a row appears while Wi-Fi is still turning
            // on.
            if ((wifiState == WifiManager.WIFI_STATE_ENABLED)
                    || (wifiState == WifiManager.WIFI_STATE_ENABLING)) {
                hasItems = true;
                SettingItem item = SettingItemFactory.createItem(SettingItemFactory.WIFI_TYPE, -1, getContext());
                SliderPanel sliderPanel = item.getHandler();
                // Registering the panel lets RemindReceiver refresh this row when a Wi-Fi state
                // broadcast arrives.
                itemManager.setMainControl(sliderPanel);
                View view = sliderPanel.createView(getWindow(), getLayoutInflater(),
                        item, getContext(), true, Color.BLACK);
                view.setBackgroundColor(16777215);
                container.addView(view);
                // Drops any click listener on the row view, so tapping the row itself runs no
                // action.
                view.setOnClickListener(null);

                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.divider);
                container.addView(imageView);
            }
            // WifiHotSpot Switch
            int wifiApState = WifiApController.getInstance().getWifiApState();
            // Hotspot states are compared as raw numbers; only these four add a row.
            if ((wifiApState == 2)
                    || (wifiApState == 12)
                    || (wifiApState == 3)
                    || (wifiApState == 13)) {
                hasItems = true;
                SettingItem item = SettingItemFactory.createItem(SettingItemFactory.WIFI_HS_TYPE, -1, getContext());
                SliderPanel sliderPanel = item.getHandler();
                itemManager.setExtraControl(sliderPanel);
                View view = sliderPanel.createView(getWindow(), getLayoutInflater(), item,
                        getContext(), true, Color.BLACK);

                view.setBackgroundColor(16777215);
                container.addView(view);
                view.setOnClickListener(null);

                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.divider);
                container.addView(imageView);
            }

            //Bluetooth Switch
            int state = BluetoothMode.getInstance().getState();
            // The connecting and connected states also count as on.
            if ((state == BluetoothAdapter.STATE_TURNING_ON)
                    || (state == BluetoothAdapter.STATE_CONNECTING)
                    || (state == BluetoothAdapter.STATE_CONNECTED)
                    || (state == BluetoothAdapter.STATE_ON)) {
                hasItems = true;

                SettingItem item = SettingItemFactory.createItem(SettingItemFactory.BT_TYPE, -1, getContext());
                SliderPanel sliderPanel = item.getHandler();
                itemManager.setBackupControl(sliderPanel);
                View view = sliderPanel.createView(getWindow(), getLayoutInflater(), item,
                    getContext(), true, Color.BLACK);

                view.setBackgroundColor(16777215);
                container.addView(view);
                view.setOnClickListener(null);

                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.divider);
                container.addView(imageView);
            }
            // GPS Switch
            if (GpsMode.getInstance().isGpsEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
                hasItems = true;
                SettingItem settingItem = SettingItemFactory.createItem(SettingItemFactory.GPS_TYPE, -1, getContext());
                SliderPanel sliderPanel = settingItem.getHandler();
                itemManager.setRightControl(sliderPanel);
                View view  = settingItem.getHandler().createView(getWindow(), getLayoutInflater(),
                    settingItem, getContext(), true,
                    Color.BLACK);

                view.setBackgroundColor(16777215);
                container.addView(view);
                view.setOnClickListener(null);

                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.divider);
                container.addView(imageView);
            }

            // With no active feature, nothing is shown and the receiver is not registered.
            if (hasItems) {
                show();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void dismiss() {
        // unregisterReceiver throws if the receiver is not registered, for example when dismiss
        // runs without a prior show; the exception is caught so the dialog still closes.
        try {
            container.removeAllViews();
            getContext().unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }

        super.dismiss();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view handles closes the dialog, which also unregisters the receiver.
        dismiss();
        return super.onTouchEvent(event);
    }

    @Override
    public final void show() {
        try {
            // Registered just before the window appears, so state changes while it is visible
            // refresh the rows; a failure here is only logged and the dialog is still shown.
            getContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            Log.e(tag, "Exception", e);
        }
        super.show();
    }

}
