/*
 * Gives the service tests one way to start BatteryService on a fresh device root and to wait for
 * its shell work. A new ServiceRig must be built before start or startRooted: its constructor
 * swaps in a fresh copy of the device root, which ends the earlier shells, and then clears the
 * app's static control objects. The static helpers count CHANGED_MODE broadcasts, read the shell
 * log from a given offset, send battery broadcasts and pump the main looper until a condition
 * holds.
 */
package com.elravia.battery.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.MainThread;
import com.elravia.battery.control.CallbackRegistry;
import com.elravia.host.DeviceRoot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts BatteryService as Android does, on a fresh copy of the device stand-in with a fresh root
 * shell (the shell is static in BatteryApplication), and waits for the stand-in shell's answers.
 */
final class ServiceRig {
	static final String CHANGED_MODE = "com.elravia.battery.intent.action.ACTION_CHANGED_MODE";

	ServiceController<BatteryService> controller;
	BatteryService service;

	/**
	 * The device root is replaced first, which ends any earlier shells. Only then are the static
	 * control manager and CallbackRegistry.instance nulled, so they do not carry over from an
	 * earlier test.
	 */
	ServiceRig() {
		DeviceRoot.useCopy();
		BatteryApplication.app.setControlManager(null);
		CallbackRegistry.instance = null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	BatteryService start() {
		// Runs onCreate and then onStartCommand with flags 0 and startId 1, using a plain intent
		// with no extras.
		controller = Robolectric.buildService(BatteryService.class, new Intent(app(), BatteryService.class))
				.create().startCommand(0, 1);
		service = controller.get();
		return service;
	}

	/** Starts the service and waits until su is granted and the start-up mode's queue has run. */
	BatteryService startRooted() {
		start();
		// The first CHANGED_MODE broadcast is taken as the sign that su was granted and the
		// start-up mode's queue ran.
		waitFor("start-up queue through the root shell", () -> modeChanges() >= 1);
		return service;
	}

	static int modeChanges() {
		int count = 0;
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (CHANGED_MODE.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Clamping keeps an offset beyond the current log, for example one taken before a new root
	 * copy, from throwing; such an offset gives an empty list.
	 */
	static List<String> shellSince(int from) {
		List<String> lines = DeviceRoot.commands();
		return lines.subList(Math.min(from, lines.size()), lines.size());
	}

	/**
	 * With scale 100 the level reads as a percentage, so level 57 is 57%. Idling the main looper
	 * lets the receivers handle the broadcast before this method returns.
	 */
	static void battery(int level, int status, int plugged) {
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", 100).putExtra("status", status).putExtra("plugged", plugged)
				.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("voltage", 3900)
				.putExtra("temperature", 301));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (the shell answers arrive there) until done, for at most 30 s. */
	static void waitFor(String what, BooleanSupplier done) {
		// On timeout, the failure message includes the whole shell log to show how far the queue
		// got.
		if (!MainThread.await(done)) {
			fail("timed out waiting for " + what + "; shell log " + DeviceRoot.commands());
		}
	}
}
