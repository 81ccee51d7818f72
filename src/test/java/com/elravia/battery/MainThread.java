/*
 * Drives Robolectric's paused main looper from test code: await idles it in rounds of 20 ms,
 * asking the condition after each idle, so work that worker threads post to the main thread runs
 * while the test waits.
 */
package com.elravia.battery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

/** The app's main thread for the tests: worker threads post there, and it runs only when idled. */
public final class MainThread {

	private MainThread() {
	}

	/**
	 * Runs the main looper until the condition holds, at most 30 s; tells whether it holds. The
	 * condition is asked once a round, so it may take what it finds (a started intent).
	 */
	public static boolean await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				// Idles once more so tasks posted while the condition was being checked also run
				// before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
			SystemClock.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
