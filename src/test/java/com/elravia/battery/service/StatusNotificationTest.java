/*
 * Follows the status-bar notification, whose id is R.string.app_name, through battery broadcasts
 * and clicks in NotificationStyleDialog. After each step the test polls until the icon matches the
 * array entry for the current level, because updates arrive through the main looper. Finally it
 * opens the main activity's settings tab and clicks the notification row, which must cancel the
 * notification.
 */
package com.elravia.battery.service;

import static com.elravia.battery.service.ServiceRig.app;
import static com.elravia.battery.service.ServiceRig.battery;
import static com.elravia.battery.service.ServiceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;

import com.elravia.battery.BatteryConstants;
import com.elravia.battery.BatteryManagerActivity;
import com.elravia.battery.R;
import com.elravia.battery.gui.dialog.NotificationStyleDialog;
import com.elravia.host.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

/** J17: the status-bar notification with the level icon of the chosen style. */
@RunWith(RobolectricTestRunner.class)
public class StatusNotificationTest {

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Gives 0 while no notification is posted, so the waits keep polling instead of failing on
	 * null.
	 */
	private static int icon() {
		Notification notification = notifications().getNotification(R.string.app_name);
		return notification == null ? 0 : notification.icon;
	}

	@Test
	public void levelIconFollowsTheStyleDialogAndTheSwitchCancelsIt() {
		ServiceRig rig = new ServiceRig();
		BatteryService service = rig.start();

		// With scale 100, level 57 is used directly as the index into each style's icon array.
		battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		waitFor("the default level icon", () -> icon() == BatteryConstants.defaultStatIcons[57]);

		NotificationStyleDialog dialog = new NotificationStyleDialog(service);
		dialog.findViewById(R.id.orangeRelativeLayout).performClick();
		waitFor("the orange level icon", () -> icon() == BatteryConstants.orangeStatIcons[57]);
		// Picking the orange style stores NotificationType 3.
		assertEquals(3, ServiceRig.prefs().getInt("NotificationType", 0));

		dialog.findViewById(R.id.withoutRelativeLayout).performClick();
		// The style without a level icon shows the same drawable at any level.
		waitFor("the plain icon of style 7", () -> icon() == R.drawable.icon_status);

		// Changing the level to 58 before picking circle-green shows that the new style's icon
		// follows the current level, giving greenBatteryIcons[58].
		battery(58, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		dialog.findViewById(R.id.circlegreenRelativeLayout).performClick();
		waitFor("the circle-green level icon", () -> icon() == BatteryConstants.greenBatteryIcons[58]);

		// the notification switch of the settings tab
		PhoneHost.prepare(app());
		ShadowChoreographer.setPaused(true);
		BatteryManagerActivity main = Robolectric.buildActivity(BatteryManagerActivity.class).setup().get();
		main.findViewById(R.id.settingsTabButton).performClick();
		// Idling the main looper lets the tab's child activity be created before it is looked up
		// through getLocalActivityManager.
		shadowOf(Looper.getMainLooper()).idle();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.notificationRelativeLayout).performClick();
		waitFor("the cancelled notification", () -> notifications().getNotification(R.string.app_name) == null);
	}
}
