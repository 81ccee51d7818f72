/*
 * Setup for the screen tests. phone() takes a fresh device root copy, prepares the home screen and
 * pauses Choreographer frames, and it must run before main. main opens BatteryManagerActivity
 * through setup, and tab switches tabs and returns the activity that is then current.
 */
package com.elravia.battery.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elravia.battery.BatteryManagerActivity;
import com.elravia.host.DeviceRoot;
import com.elravia.host.PhoneHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;


/** The phone for the screen tests (device root, home screen); the main screen opened as the launcher does. */
final class GuiRig {

	private GuiRig() {
	}

	static void phone() {
		DeviceRoot.useCopy();
		PhoneHost.prepare(RuntimeEnvironment.getApplication());
		// The loading animations loop until the data is shown: frames come only as the clock moves.
		ShadowChoreographer.setPaused(true);
	}

	static BatteryManagerActivity main(Intent intent) {
		return Robolectric.buildActivity(BatteryManagerActivity.class, intent).setup().get();
	}

	/** Clicks a tab button and gives the screen it shows. */
	static Activity tab(BatteryManagerActivity main, int buttonId) {
		main.findViewById(buttonId).performClick();
		// Idling runs the work the click posted, so the tab has switched before the current
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
