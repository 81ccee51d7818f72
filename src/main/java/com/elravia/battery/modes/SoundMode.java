/*
 * Wraps AudioManager to query the ringer and vibrate settings, switch sound between normal and
 * silent ringer modes, and build a launcher entry for the sound settings screen. The AudioManager
 * is fetched once in the constructor and reused by every call.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * File name:SoundMode.java Description: controls sound mode.
 * 
 */
public final class SoundMode {

	private AudioManager audioManager;
	public static SoundMode instance = null;

	public SoundMode() {
		audioManager = (AudioManager) BatteryApplication.app
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public static SoundMode getInstance() {
		if (instance == null) {
			instance = new SoundMode();
		}
		return instance;
	}

	public final ItemGroup buildSettingsEntry(boolean newTask) {
		Intent settings = new Intent(Settings.ACTION_SOUND_SETTINGS);
		if (newTask)
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();

		intents.add(settings);
		return new ItemGroup(intents, this.getClass().getName());
	}

	public final int getRingerMode() {
		return audioManager.getRingerMode();
	}

	public final void setSoundEnabled(final boolean enabled) {
		int ringerMode;
		if (enabled) {
			ringerMode = AudioManager.RINGER_MODE_NORMAL;
		} else {
			// Turning sound off always selects silent, never vibrate, so a vibrate ringer mode is
			// replaced as well.
			ringerMode = AudioManager.RINGER_MODE_SILENT;
		}
		audioManager.setRingerMode(ringerMode);
	}

	public final int getVibrateMode() {
		// Returns the ringer's vibrate setting, which is a separate value from the ringer mode
		// read by getRingerMode.
		return audioManager
				.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	}
}
