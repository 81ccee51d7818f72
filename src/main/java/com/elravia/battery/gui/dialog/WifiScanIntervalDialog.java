/*
 * Dialog for picking the Wi-Fi scan interval in seconds with a SeekBar and two step buttons.
 * setupViews loads the WiFiInterval preference, 600 when absent, into
 * BatteryConstants.wifiInterval and positions the slider. onProgressChanged and
 * onStopTrackingTouch redraw the label through progressToSeconds. Continue saves the converted
 * value and calls the ConfirmCallback when RunWiFiInterval is true or absent, while cancel closes
 * without saving.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elravia.battery.BatteryConstants;
import com.elravia.battery.R;

public final class WifiScanIntervalDialog extends Dialog implements OnClickListener, OnSeekBarChangeListener {
    private SharedPreferences prefs;
    private SeekBar intervalSeekBar;
    private TextView intervalText;
    private ConfirmCallback intervalListener;
    /**
     * Upper bound for the step buttons and the scale used in both conversions; at 585 one progress
     * unit equals one second, giving a range of 15 to 600 seconds.
     */
    public static int maxProgress = 585;

    public WifiScanIntervalDialog(Context context, ConfirmCallback intervalListener) {
        super(context, R.style.SampleDialog);
        this.intervalListener = intervalListener;
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.wifiscanintervallayout);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setCanceledOnTouchOutside(true);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        BatteryConstants.wifiInterval = this.prefs.getInt("WiFiInterval", 600);
        findViewById(R.id.continueButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.upImageButton).setOnClickListener(this);
        findViewById(R.id.downImageButton).setOnClickListener(this);

        this.intervalText = (TextView) findViewById(R.id.intervalText);
        this.intervalSeekBar = (SeekBar) findViewById(R.id.intervalSeekBar);
        this.intervalSeekBar.setOnSeekBarChangeListener(this);

        // Inverse of progressToSeconds: with maxProgress 585, the default 600 seconds gives
        // 585*585/585 = 585, the far right end, and 15 seconds gives 0.
        int interval = 585 * (BatteryConstants.wifiInterval - 15) / maxProgress;
        // Max is set before progress so the computed position is not clamped to the SeekBar's
        // default maximum.
        this.intervalSeekBar.setMax(585);
        this.intervalSeekBar.setProgress(interval);
        this.intervalText.setText(new StringBuilder(String.valueOf(getContext().getString(R.string.scan_interval))).append(": ").append(BatteryConstants.wifiInterval).append(getContext().getString(R.string.seconds)).toString());
    }

    // Converts slider progress to a scan interval in seconds, starting at 15
    private static int progressToSeconds(int progress) {
        // Example: progress 45 gives 585*45/585 + 15 = 60 seconds.
        return maxProgress * progress / 585 + 15;
    }

    public final void onClick(View view) {
        if (view.getId() == R.id.continueButton) {
            SharedPreferences.Editor editor = this.prefs.edit();
            // The value is stored before dismiss and before the callback, so
            // BatteryConstants.wifiInterval already holds the new interval when confirm runs.
            BatteryConstants.wifiInterval = progressToSeconds(this.intervalSeekBar.getProgress());
            editor.putInt("WiFiInterval", BatteryConstants.wifiInterval);
            editor.commit();
            dismiss();
            // The callback runs only if interval scanning is enabled, and a missing
            // RunWiFiInterval preference counts as enabled.
            BatteryConstants.runWifiInterval = this.prefs.getBoolean("RunWiFiInterval", true);
            if ((this.intervalListener != null) && (BatteryConstants.runWifiInterval)) {
                this.intervalListener.confirm();
            }
        } else if (view.getId() == R.id.cancelButton) {
            dismiss();
        } else if (view.getId() == R.id.upImageButton) {
            // The step buttons move one unit, clamped to 0 and maxProgress; a changed progress
            // fires onProgressChanged, which updates the label.
            int value = this.intervalSeekBar.getProgress() + 1;
            if (value > maxProgress)
                value = maxProgress;
            intervalSeekBar.setProgress(value);
        } else if (view.getId() == R.id.downImageButton) {
            int value = this.intervalSeekBar.getProgress() - 1;
            if (value < 0)
                value = 0;
            intervalSeekBar.setProgress(value);
        }
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The null check skips label updates while intervalText is not yet set.
        if (this.intervalText != null) {
            String value = String.valueOf(progressToSeconds(this.intervalSeekBar.getProgress()));
            this.intervalText.setText(new StringBuilder(String.valueOf(getContext().getString(R.string.scan_interval))).append(": ").append(value).append(getContext().getString(R.string.seconds)).toString());
        }
    }

    public final void onStartTrackingTouch(SeekBar bar) {
    }

    public final void onStopTrackingTouch(SeekBar bar) {
        // Redraws the same label when a drag ends.
        if (this.intervalText != null) {
            String value = String.valueOf(progressToSeconds(this.intervalSeekBar.getProgress()));
            this.intervalText.setText(new StringBuilder(String.valueOf(getContext().getString(R.string.scan_interval))).append(": ").append(value).append(getContext().getString(R.string.seconds)).toString());
        }
    }
}
