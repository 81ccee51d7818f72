/*
 * Drags the Wi-Fi row of QuickCustomizeActivity's list onto the GPS row with synthesized touch
 * events, then presses Back. It checks the positions saved in the default preferences and the
 * widget update broadcast. ModeSingletons.reset() runs first so the rows start in their default
 * order.
 */
package com.elravia.battery.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elravia.battery.modes.ModeSingletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: a row dragged to another place keeps that place once Back is pressed. */
@RunWith(RobolectricTestRunner.class)
public class QuickCustomizeActivityTest {

	/**
	 * Dispatches one touch at (x, y) with the current uptime as both down and event time, then
	 * recycles the pooled event.
	 */
	private static void touch(ListView list, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void draggedOrderIsSavedOnBack() {
		ModeSingletons.reset();
		Application app = RuntimeEnvironment.getApplication();
		QuickCustomizeActivity activity = Robolectric.buildActivity(QuickCustomizeActivity.class).setup().get();
		ListView list = activity.getListView();
		// rows in the default order: 0 header, 1 Wi-Fi, 2 mobile data, 3 GPS
		View wifi = list.getChildAt(1);
		View gps = list.getChildAt(3);
		// The x stays two pixels inside the list's right edge for all three events.
		int x = list.getWidth() - 2;
		// Each touch aims at a row's vertical centre: the press lands on Wi-Fi, the move and
		// release on GPS.
		touch(list, MotionEvent.ACTION_DOWN, x, wifi.getTop() + wifi.getHeight() / 2);
		touch(list, MotionEvent.ACTION_MOVE, x, gps.getTop() + gps.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, x, gps.getTop() + gps.getHeight() / 2);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Each key holds a row position: "1" moved from 1 to 3, "14" moved up to 1, and "2" stayed
		// at 2.
		assertEquals(3, prefs.getInt("1", -1));
		assertEquals(1, prefs.getInt("14", -1));
		assertEquals(2, prefs.getInt("2", -1));
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.BATTERY_WIDGET_UPDATE_ACTION".equals(i.getAction())));
	}
}
