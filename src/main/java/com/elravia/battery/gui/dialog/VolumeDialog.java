/*
 * Floating system-alert panel with six volume sliders, a ring mode toggle and a checkbox that
 * links the notification slider to the ring slider. onStart calls loadVolumes to read each
 * stream's volume and maximum into a slider and a VolumeSliderTag. It then finds the icon, toggle
 * and checkbox and calls updateIcon to match the current ringer mode. A finished slider drag
 * writes the new volume to AudioManager, the toggle switches between normal and silent and reloads
 * everything, and the checkbox writes the notifications_use_ring_volume system setting. Slider
 * index i pairs streamTypes[i], volumeTextIds[i] and volumeSliderIds[i].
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.R;

public final class VolumeDialog extends Dialog implements OnClickListener,
		OnSeekBarChangeListener {
	/**
	 * Stream per slider index; index 0 is the ring stream, whose volume and maximum loadVolumes
	 * also shows on slider 1.
	 */
	private static final int[] streamTypes;
	private static final int[] volumeTextIds;
	private static final int[] volumeSliderIds;
	/**
	 * Set on Honeycomb and later; updateIcon then forces the link checkbox checked and makes it
	 * unclickable.
	 */
	private boolean checkboxLocked = false;
	private AudioManager audioManager;
	private TextToggleButton ringModeToggle;
	private CheckBox volumeCheckbox;
	/**
	 * Tags of sliders 0 and 1, the ring and notification pair that the checkbox links.
	 */
	private VolumeSliderTag firstSlider;
	private VolumeSliderTag secondSlider;
	private int ringerMode;
	private int vibrateSetting;
	private boolean useRingVolume;
	private ImageView volumeIcon;

	static {
		int values[] = new int[6];
		values[0] = AudioManager.STREAM_RING;
		values[1] = AudioManager.STREAM_NOTIFICATION;
		values[2] = AudioManager.STREAM_MUSIC;
		values[3] = AudioManager.STREAM_ALARM;
		values[5] = AudioManager.STREAM_SYSTEM;
		streamTypes = values;

		values = new int[6];
		values[0] = R.id.volumeText1;
		values[1] = R.id.volumeText2;
		values[2] = R.id.volumeText3;
		values[3] = R.id.volumeText4;
		values[4] = R.id.volumeText5;
		values[5] = R.id.volumeText6;
		volumeTextIds = values;

		values = new int[6];
		values[0] = R.id.volumeSlider1;
		values[1] = R.id.volumeSlider2;
		values[2] = R.id.volumeSlider3;
		values[3] = R.id.volumeSlider4;
		values[4] = R.id.volumeSlider5;
		values[5] = R.id.volumeSlider6;
		volumeSliderIds = values;
	}

	public VolumeDialog(Context context) {
		super(context, R.style.SampleDialog);
		this.audioManager = ((AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE));
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setContentView(R.layout.volumecontrollayout);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.checkboxLocked = true;
		} else {
			this.checkboxLocked = false;
		}
	}

	/**
	 * Rebuilds every slider's tag and state from AudioManager, so it can run again after a ringer
	 * mode change. It also caches the link setting, the ringer mode and the ringer vibrate setting
	 * for onStart and updateIcon. The link setting counts as linked (1) when absent.
	 */
	private void loadVolumes() {
		this.useRingVolume = (Settings.System.getInt(
				getContext().getContentResolver(),
				"notifications_use_ring_volume", 1) == 1);
		int length = streamTypes.length;
		this.ringerMode = this.audioManager.getRingerMode();
		this.vibrateSetting = this.audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		for (int i = 0; i < length; i++) {
			// The second slider starts from the values of the first stream
			int volumeValue;
			if (i == 1) {
				volumeValue = this.audioManager
						.getStreamVolume(streamTypes[(i - 1)]);
			} else {
				volumeValue = this.audioManager
						.getStreamVolume(streamTypes[i]);
			}
			int maxVolumeValue;
			if (i == 1) {
				maxVolumeValue = this.audioManager
						.getStreamMaxVolume(streamTypes[(i - 1)]);
			} else {
				maxVolumeValue = this.audioManager
						.getStreamMaxVolume(streamTypes[i]);
			}
			TextView valueText = (TextView) findViewById(volumeTextIds[i]);
			SeekBar slider = (SeekBar) findViewById(volumeSliderIds[i]);
			slider.setOnSeekBarChangeListener(this);

			VolumeSliderTag sliderTag = new VolumeSliderTag(this);
			sliderTag.streamIndex = i;
			sliderTag.valueText = valueText;
			sliderTag.maxVolume = maxVolumeValue;
			// In silent mode sliders 0, 1 and the last one are disabled, and in normal mode they
			// are enabled; in other modes their enabled state is left as it was.
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				if ((i == 0) || (i == 1) || (i == length - 1))
					slider.setEnabled(false);
			} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if ((i == 0) || (i == 1) || (i == length - 1))
					slider.setEnabled(true);
			} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL && ((i == 0) || (i == 1) || (i == length - 1))) {
				slider.setEnabled(true);
			}

			sliderTag.slider = slider;
			// The tag travels with the SeekBar, so onStopTrackingTouch can recover the stream
			// index, label and tag identity from the bar alone.
			slider.setTag(sliderTag);
			// setMax comes before setProgress so the progress is not clamped to an older maximum.
			slider.setMax(maxVolumeValue);
			slider.setProgress(volumeValue);
			// The label reads value/max, for example 5/7 for volume 5 on a stream with maximum 7.
			valueText.setText(new StringBuilder(String.valueOf(volumeValue))
					.append("/").append(maxVolumeValue).toString());

			if (i == 0)
				this.firstSlider = sliderTag;
			else if (i == 1)
				this.secondSlider = sliderTag;
		}
	}

	/**
	 * Reads firstSlider from loadVolumes and the views found in onStart, so it must run only after
	 * both.
	 */
	private void updateIcon() {
		if (this.ringerMode == AudioManager.RINGER_MODE_SILENT) {
			volumeIcon.setImageResource(R.drawable.ic_silent);
			this.ringModeToggle.setChecked(false);
			this.firstSlider.slider.setEnabled(false);
		} else if (this.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// Normal mode picks the vibrate-plus-sound icon when ringer vibration is on, otherwise
			// the plain sound icon.
			if (this.vibrateSetting == AudioManager.VIBRATE_SETTING_ON) {
				volumeIcon.setImageResource(R.drawable.ic_vibro_sound);
			} else {
				volumeIcon.setImageResource(R.drawable.ic_sound);
			}
			this.firstSlider.slider.setEnabled(true);
			this.ringModeToggle.setChecked(true);
		} else {
			// Any other mode, such as vibrate, keeps the ring slider enabled and the toggle
			// checked.
			this.firstSlider.slider.setEnabled(true);
			volumeIcon.setImageResource(R.drawable.ic_vibro);
			this.ringModeToggle.setChecked(true);
		}
		if (this.checkboxLocked) {
			this.volumeCheckbox.setChecked(true);
			this.volumeCheckbox.setClickable(false);
		}
	}

	public void onClick(View view) {
		if (view.getId() == R.id.volumeCheckbox) {
			// Checking copies the ring slider's position and label onto the notification slider
			// and enables it; unchecking disables it. Either way the choice is stored as 1 or 0 in
			// notifications_use_ring_volume.
			boolean linked = this.volumeCheckbox.isChecked();
			if (linked) {
				this.secondSlider.slider.setEnabled(true);
				this.secondSlider.slider.setProgress(this.firstSlider.slider
						.getProgress());
				this.secondSlider.valueText
						.setText(this.firstSlider.valueText.getText());
			} else {
				this.secondSlider.slider.setEnabled(false);
			}
			Settings.System.putInt(getContext().getContentResolver(),
					"notifications_use_ring_volume",
					linked ? 1 : 0);
		} else if (view.getId() == R.id.ringmodeToggleButton) {
			// A checked toggle means normal mode and an unchecked one means silent; loadVolumes
			// and updateIcon then redraw from the mode AudioManager now reports.
			this.audioManager
					.setRingerMode(this.ringModeToggle.isChecked() ? AudioManager.RINGER_MODE_NORMAL
							: AudioManager.RINGER_MODE_SILENT);
			loadVolumes();
			updateIcon();
			Intent intent = new Intent(
					"android.intent.action.BATTERY_WIDGET_UPDATE_ACTION");
			getContext().sendBroadcast(intent);
		} else if (view.getId() == R.id.floatationCloseImage) {
			dismiss();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * loadVolumes must run before updateIcon, because updateIcon reads firstSlider; the checkbox
	 * state comes from useRingVolume, which loadVolumes sets.
	 */
	protected final void onStart() {
		super.onStart();
		loadVolumes();
		this.volumeIcon = (ImageView) findViewById(R.id.volumeIcon);
		this.ringModeToggle = ((TextToggleButton) findViewById(R.id.ringmodeToggleButton));
		this.ringModeToggle.setOnClickListener(this);
		this.volumeCheckbox = ((CheckBox) findViewById(R.id.volumeCheckbox));
		this.volumeCheckbox.setOnClickListener(this);
		this.volumeCheckbox.setChecked(this.useRingVolume);
		updateIcon();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Volume is written only when a drag ends, with flags that allow a ringer mode change and play
	 * a feedback sound.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		VolumeSliderTag tag = (VolumeSliderTag) seekBar.getTag();
		this.audioManager.setStreamVolume(streamTypes[tag.streamIndex],
				tag.slider.getProgress(), AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
		String volume = new StringBuilder(String.valueOf(seekBar.getProgress()))
				.append("/").append(seekBar.getMax()).toString();
		tag.valueText.setText(volume);
		// While linking is on, dragging either slider of the pair moves the other slider and its
		// label to the same value; only the dragged stream is written to AudioManager here.
		if ((this.volumeCheckbox.isChecked()) && (tag == this.firstSlider)) {
			this.secondSlider.slider.setProgress(seekBar.getProgress());
			this.secondSlider.valueText.setText(volume);
		} else if ((this.volumeCheckbox.isChecked())
				&& (tag == this.secondSlider)) {
			this.firstSlider.slider.setProgress(seekBar.getProgress());
			this.firstSlider.valueText.setText(volume);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

}
