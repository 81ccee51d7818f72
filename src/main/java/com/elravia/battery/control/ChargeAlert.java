/*
 * Plays the default notification sound on request, through one shared instance built from the
 * first context passed in.
 */
package com.elravia.battery.control;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Lazy, unsynchronized singleton that plays the charge alert: the system's default notification
 * sound.
 */
public final class ChargeAlert {

	private static ChargeAlert instance;
	private Context context;

	private ChargeAlert(Context context) {
		// Holding the application context keeps the instance from holding on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static ChargeAlert getInstance(Context context) {
		// Later calls ignore their context and reuse the first instance.
		if (instance == null) {
			instance = new ChargeAlert(context);
		}
		return instance;
	}

	/**
	 * Plays the sound once. A device without a default notification sound plays nothing.
	 */
	public final void play() {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
