/*
 * Floating system-alert window with four ringer choices (silent, vibrate, sound, vibrate plus
 * sound) and a close image. onClick maps each choice to a ringer mode and a vibrate setting, and
 * writes them to AudioManager for both ringer and notification vibration. On Jelly Bean and later
 * it also writes the vibrate_when_ringing system setting. After applying a choice the dialog
 * closes, refreshes the optional Refreshable and SliderHost listeners, and broadcasts the battery
 * widget update action.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.elravia.battery.R;
import com.elravia.battery.modes.Refreshable;
import com.elravia.battery.slider.SliderHost;

public final class RingerDialog extends Dialog implements OnClickListener {
    private AudioManager audioManager;
    private Refreshable changeListener;
    private SliderHost updateListener;

    public RingerDialog(Context context) {
        super(context, R.style.SampleDialog);
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        setupViews();
    }

    private void setupViews() {
        // TYPE_SYSTEM_ALERT places the dialog in a system alert window, so it can appear outside
        // an activity.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.ringcontrollayout);
        findViewById(R.id.silentLinearLayout).setOnClickListener(this);
        findViewById(R.id.vibroLinearLayout).setOnClickListener(this);
        findViewById(R.id.soundLinearLayout).setOnClickListener(this);
        findViewById(R.id.vibroSoundLinearLayout).setOnClickListener(this);
        findViewById(R.id.floatationCloseImage).setOnClickListener(this);
    }

    public final void setChangeListener(Refreshable changeListener) {
        this.changeListener = changeListener;
    }

    public final void setUpdateListener(SliderHost updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Any touch event that reaches the dialog itself rather than a child view closes it before
     * default handling.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    public final void onClick(View view) {
        if (view.getId() == R.id.floatationCloseImage) {
            dismiss();
        } else {
            int ringerMode;
            // Vibrate setting applied to both ringer and notification vibration
            int vibroMode = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
            // Mapping: silent gives RINGER_MODE_SILENT and keeps the default vibrate only in
            // silent; vibrate plus sound gives normal with vibrate on; sound gives normal with
            // vibrate off; vibrate gives RINGER_MODE_VIBRATE with vibrate on. vibrate_when_ringing
            // is 1 only for vibrate plus sound.
            if (view.getId() == R.id.silentLinearLayout) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Settings.System.putInt(getContext().getContentResolver(), "vibrate_when_ringing", 0);
                }
                ringerMode = AudioManager.RINGER_MODE_SILENT;
            } else if (view.getId() == R.id.vibroSoundLinearLayout) {
                ringerMode = AudioManager.RINGER_MODE_NORMAL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Settings.System.putInt(getContext().getContentResolver(), "vibrate_when_ringing", 1);
                }
                vibroMode = AudioManager.VIBRATE_SETTING_ON;
            } else if (view.getId() == R.id.soundLinearLayout) {
                ringerMode = AudioManager.RINGER_MODE_NORMAL;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Settings.System.putInt(getContext().getContentResolver(), "vibrate_when_ringing", 0);
                }
                vibroMode = AudioManager.VIBRATE_SETTING_OFF;
            } else {
                if (view.getId() == R.id.vibroLinearLayout) {
                    ringerMode = AudioManager.RINGER_MODE_VIBRATE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Settings.System.putInt(getContext().getContentResolver(), "vibrate_when_ringing", 0);
                    }
                    vibroMode = AudioManager.VIBRATE_SETTING_ON;
                } else {
                    // Any other registered id falls back to normal mode with vibration on.
                    ringerMode = AudioManager.RINGER_MODE_NORMAL;
                    vibroMode = AudioManager.VIBRATE_SETTING_ON;
                }
            }
            // Both vibrate types get the same value, so ringer and notification vibration match
            // after every choice.
            this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibroMode);
            this.audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, vibroMode);
            this.audioManager.setRingerMode(ringerMode);
            dismiss();
            // Both listeners are optional and may be null; they are refreshed after the new audio
            // state has been written.
            if (this.changeListener != null) {
                changeListener.refresh();
            }
            if (this.updateListener != null) {
                updateListener.refresh();
            }
            // Receivers of this action are told to redraw with the new ringer mode.
            Intent intent = new Intent("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION");
            getContext().sendBroadcast(intent);
        }
    }
}
