/*
 * Lets the user set one master level, as a slider step from 0 to 15, that is applied at once to
 * the music, ring, notification and alarm streams through AudioManager. The constructor derives
 * the starting step from the louder of the current ring and music levels. While the user drags,
 * only a percent is shown. setVolumeLevel runs when the drag ends or when the silent or full
 * button is tapped, and it then updates the slider, the level text and an optional SliderHost.
 */
package com.elravia.battery.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elravia.battery.R;
import com.elravia.battery.slider.SliderHost;

/**
 * The dialog for setting sound level.
 */
public final class MasterVolumeDialog extends Dialog implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private AudioManager audioManager;
    /**
     * Current slider step, in the range 0..15.
     */
    private int progress;
    /**
     * Optional host whose refresh runs after each applied volume change; when it is null, no host
     * is told.
     */
    private SliderHost volumeChangeListener;
    private ImageView maxButton;

    private ImageView minButton;

    private SeekBar volumeSeekBar;

    private TextView descriptionText;

    private TextView percentText;

    public MasterVolumeDialog(Context context) {
        super(context, R.style.SampleDialog);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // System alert window type, so the dialog can be shown above other applications' windows.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.mastervolumelayout);

        // This is the same view id as descriptionText below, so the percent preview and the
        // per-stream levels share one TextView and overwrite each other.
        percentText = (TextView) findViewById(R.id.descr_view);
        findViewById(R.id.floatationCloseImage).setOnClickListener(this);

        volumeSeekBar = (SeekBar) findViewById(R.id.slider_view);
        // Fifteen steps; showPercent and setVolumeLevel both assume this maximum.
        volumeSeekBar.setMax(15);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        descriptionText = (TextView) findViewById(R.id.descr_view);
        minButton = (ImageView) findViewById(R.id.vminbutton);
        minButton.setOnClickListener(this);
        maxButton = (ImageView) findViewById(R.id.vmaxbutton);
        maxButton.setOnClickListener(this);
        minButton.setImageResource(R.drawable.ic_silent);
        maxButton.setImageResource(R.drawable.ic_sound);
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        int soundLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int notificationLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int alarmLevel = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int ringmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Each level becomes a percent of its stream's maximum. For example, ring 7 of 7 gives 100
        // and music 5 of 15 gives 33; the larger value, 100, times 0.15 gives step 15.
        int ringPercent = Math.round(100.0F / ringmax * ringLevel);
        int musicPercent = Math.round(100.0F / max * soundLevel);
        int maxLevel = Math.max(ringPercent, musicPercent);
        float steps = 0.15F * maxLevel;
        progress = roundVolumeStep(steps);
        descriptionText.setText(getContext().getString(R.string.master_volume_desc,
                Integer.valueOf(ringLevel), Integer.valueOf(notificationLevel),
                Integer.valueOf(soundLevel), Integer.valueOf(alarmLevel)));
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Works like Math.round, except that values strictly between 0.2 and 0.5 become 1 instead of
     * 0, so a small nonzero share still gives an audible level. For example, 0.3 gives 1, 0.2
     * gives 0 and 0.6 gives 1.
     */
    private static int roundVolumeStep(float value) {
        if (value > 0.2F && value < 0.5F)
            return 1;
        return Math.round(value);
    }

    private void showPercent(int step) {
        if (percentText != null) {
            // Integer division truncates: step 7 shows 700 / 15 = 46 %.
            int percent = step * 100 / 15;
            percentText.setText(String.valueOf(percent) + " %");
        }
    }

    /**
     * Applies the step to all four streams, each scaled to its own maximum. For example, step 1
     * gives percent 6, and a ring maximum of 7 then gives 0.42, which roundVolumeStep lifts to 1.
     */
    private void setVolumeLevel(int step) {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // convert the 0..15 slider step to a percentage
        int percent = (int) (6.6666665F * step);
        int soundMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int ringMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int notificationMax = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int alarmMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        int soundLevel = roundVolumeStep(soundMax * percent / 100.0F);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundLevel,
                AudioManager.FLAG_PLAY_SOUND);
        int ringLevel = roundVolumeStep(ringMax * percent / 100.0F);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringLevel, 0);
        int notificationLevel = roundVolumeStep(notificationMax * percent / 100.0F);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                notificationLevel, 0);
        int alarmLevel = roundVolumeStep(percent * alarmMax / 100.0F);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmLevel, 0);
        // Keeps the ringer mode in line with the ring level: a nonzero level leaves silent mode,
        // and level 0 enters it.
        if ((0 < ringLevel) & (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT))
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        else if ((audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && (ringLevel == 0))
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A programmatic progress change reports fromUser as false, so onProgressChanged does not
        // replace the level text with a percent.
        volumeSeekBar.setProgress(step);
        descriptionText.setText(getContext().getString(R.string.master_volume_desc,
                Integer.valueOf(ringLevel), Integer.valueOf(notificationLevel),
                Integer.valueOf(soundLevel), Integer.valueOf(alarmLevel)));
        if (volumeChangeListener != null)
            volumeChangeListener.refresh();

    }

    public final void setVolumeChangeListener(SliderHost listener) {
        volumeChangeListener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The full and silent buttons jump straight to step 15 or 0 and apply it.
        if (view.getId() == R.id.vmaxbutton)
            setVolumeLevel(15);
        else if (view.getId() == R.id.vminbutton)
            setVolumeLevel(0);
        else if (view.getId() == R.id.floatationCloseImage)
            this.dismiss();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, final int progress,
            boolean fromUser) {
        // Only user drags show a preview; the volume itself does not change until the touch ends.
        if (fromUser) {
            showPercent(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        showPercent(seekBar.getProgress());
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The stream volumes change once, at the end of a drag, from the final slider position.
        setVolumeLevel(seekBar.getProgress());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

}
