/*
 * Checks the floating window that BatteryService adds through its window manager. A tap swaps it
 * for the panel dialog and Back swaps it back; a long press hides it behind a notification whose
 * broadcast restores it. In desktop-only mode it shows only while the home app is in front.
 * windows lists the views the shadow window manager holds, and idle advances main-looper time so
 * timeouts and polls run.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elravia.battery.R;
import com.elravia.battery.gui.dialog.ContentTypeDialog;
import com.elravia.battery.gui.dialog.WindowTypeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** J18: the floating mini window and its panel. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

	private static List<View> windows(BatteryService service) {
		// Reads the views the service added to its own window manager, so whether floatView is in
		// the list shows whether it is on screen.
		return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void tapOpensThePanelBackClosesItLongPressHidesIt() {
		ServiceRig rig = new ServiceRig();
		BatteryService service = rig.start();
		assertTrue(windows(service).contains(service.floatView));

		View floatLayout = service.floatView.findViewById(R.id.floatationLinearLayout);
		long t = SystemClock.uptimeMillis();
		// Down and up 40 ms apart at the same point make a tap; the panel appears only once the
		// double-tap timeout has passed, hence the idle with 50 ms of margin.
		floatLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		floatLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(ViewConfiguration.getDoubleTapTimeout() + 50);
		assertTrue(service.floatDialog.isShowing());
		// While the panel shows, the float view is out of the window manager.
		assertFalse(windows(service).contains(service.floatView));

		// Only the ACTION_DOWN of Back is sent, and that alone must dismiss the panel and bring
		// the float view back.
		service.floatDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(service.floatDialog.isShowing());
		assertTrue(windows(service).contains(service.floatView));

		// a long press hides the window behind a notification whose broadcast brings it back
		t = SystemClock.uptimeMillis();
		floatLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding down past the long-press timeout, with no up event, makes the long press.
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(windows(service).contains(service.floatView));
		assertNotNull(shadowOf(manager).getNotification(R.string.the_floatation_window_infomation));
		// Sends the notification's broadcast action directly; idle(0) runs the receiver's queued
		// work before the checks.
		app().sendBroadcast(new Intent("action.battery.show.floatation.window.notification"));
		idle(0);
		assertTrue(windows(service).contains(service.floatView));
		assertNull(shadowOf(manager).getNotification(R.string.the_floatation_window_infomation));
	}

	@Test
	public void desktopOnlyWindowFollowsTheAppInFrontAndShowsTheRamShare() {
		// Makes the launcher the HOME resolver, so the service can tell the home app from other
		// apps.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "com.example.launcher.Home";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(home, launcher);
		// The dialogs store the desktop-only window type and the RAM content type before the
		// service starts, as a user's choices would.
		new WindowTypeDialog(app()).findViewById(R.id.desktopRelativeLayout).performClick();
		new ContentTypeDialog(app()).findViewById(R.id.ramRelativeLayout).performClick();
		ServiceRig rig = new ServiceRig();
		BatteryService service = rig.start();

		inFront("com.example.game");
		// Just over one 2 s poll: with another app in front, the window must be gone.
		idle(2100);
		assertFalse(windows(service).contains(service.floatView));

		// the RAM share is read on every fifth 2 s poll
		inFront("com.example.launcher");
		// 10100 ms covers five 2 s polls plus a margin, so the fifth poll has read the RAM share;
		// the level text must then be a number followed by a percent sign.
		idle(10100);
		assertTrue(windows(service).contains(service.floatView));
		String level = service.levelText.getText().toString();
		assertTrue(level, level.matches("[0-9.,]+%"));
	}

	/**
	 * Puts a single task with the package's Main activity in front, which is what the service's
	 * poll reads.
	 */
	private static void inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}
}
