/*
 * Floating system-alert list of screen-off timeouts. setupViews fills one row per TimeoutLabels
 * entry with its label, and registers each row, the never row and the close image. onClick writes
 * the chosen value to the system screen_off_timeout setting, notifies the optional ChangeListener
 * and closes.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.control.TimeoutLabels;
import com.elravia.battery.modes.ChangeListener;

public final class TimeoutDialog extends Dialog implements OnClickListener {
    private TimeoutLabels timeoutOptions;
    private TextView valueText;
    private ChangeListener timeoutListener;

    public TimeoutDialog(Context context) {
        super(context, R.style.SampleDialog);
        setupViews();
    }

    private void setupViews() {
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.timeoutcontrollayout);
        this.timeoutOptions = new TimeoutLabels(getContext());
        int i;
        // TimeoutLabels.getCount bounds the loop, so LAYOUT_IDS and TEXT_IDS must hold at least
        // that many entries or the lookup throws ArrayIndexOutOfBoundsException.
        int length = TimeoutLabels.getCount();
        for (i = 0; i < length; i++) {
            String label = this.timeoutOptions.getLabel(i);
            LinearLayout layout = (LinearLayout) findViewById(TimeoutLabels.LAYOUT_IDS[i]);
            layout.setOnClickListener(this);
            // valueText is reassigned on each pass and is left pointing at the last row's text
            // view.
            valueText = (TextView) findViewById(TimeoutLabels.TEXT_IDS[i]);
            valueText.setText(label);
        }
        findViewById(R.id.neverLinearLayout).setOnClickListener(this);
        findViewById(R.id.floatationCloseImage).setOnClickListener(this);
    }

    /**
     * Writes the value as given to the system setting; the never row passes -1.
     */
    private void setScreenOffTimeout(int timeout) {
        Settings.System.putInt(getContext().getContentResolver(), "screen_off_timeout", timeout);
    }

    public final void setTimeoutListener(ChangeListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    public final void onClick(View view) {
        if (view.getId() == R.id.floatationCloseImage) {
            dismiss();
        } else {
            // Rows linearLayout1 to linearLayout7 map to TIMEOUT_MILLIS indices 0 to 6. A
            // registered view that matches none of them writes nothing but still notifies the
            // listener and closes the dialog.
            if (view.getId() == R.id.neverLinearLayout) {
                setScreenOffTimeout(-1);
            } else if (view.getId() == R.id.linearLayout1) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[0]);
            } else if (view.getId() == R.id.linearLayout2) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[1]);
            } else if (view.getId() == R.id.linearLayout3) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[2]);
            } else if (view.getId() == R.id.linearLayout4) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[3]);
            } else if (view.getId() == R.id.linearLayout5) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[4]);
            } else if (view.getId() == R.id.linearLayout6) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[5]);
            } else if (view.getId() == R.id.linearLayout7) {
                setScreenOffTimeout(TimeoutLabels.TIMEOUT_MILLIS[6]);
            }
            // The listener runs after the setting is written and before dismiss.
            if (this.timeoutListener != null) {
                timeoutListener.onChanged();
            }
            dismiss();
        }
    }
}
