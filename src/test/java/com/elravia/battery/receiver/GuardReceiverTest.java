/*
 * Simulates installing a package and checks the notification the guard receiver raises. With the
 * cloud check on, it asks StandInServer about the package and shows the forecast; with it off, it
 * scans the package's activities locally and flags one from an ad SDK. install builds the package
 * record, registers it with the shadow package manager and then delivers ACTION_PACKAGE_ADDED by
 * hand, and waitForNotification polls until the notification appears.
 */
package com.elravia.battery.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elravia.battery.MainThread;
import com.elravia.battery.R;
import com.elravia.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/** J23: a newly installed app is checked by the cloud server or locally for ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class GuardReceiverTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a package with one activity that shares its ApplicationInfo with the package, so the
	 * receiver finds both the label and the activity class name.
	 */
	private static void install(String packageName, String label, String activity) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo main = new ActivityInfo();
		main.packageName = packageName;
		main.name = activity;
		main.applicationInfo = info.applicationInfo;
		info.activities = new ActivityInfo[] {main};
		// Registered before the broadcast, so the receiver can look the package up when the intent
		// arrives.
		shadowOf(app().getPackageManager()).installPackage(info);
		// Robolectric registers the manifest receiver without its <data android:scheme="package"/>,
		// so the package broadcast is handed to that registered receiver as Android would.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
			// Only the first BatteryGuardReceiver gets the intent, since the method returns right
			// after; the fail below runs only when none is registered.
			if (wrapper.broadcastReceiver instanceof BatteryGuardReceiver) {
				wrapper.broadcastReceiver.onReceive(app(), added);
				return;
			}
		}
		fail("BatteryGuardReceiver is not in the manifest");
	}

	private static Notification waitForNotification(int id) {
		ShadowNotificationManager manager = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification id is the string resource id, the same number that is resolved into the
		// failure message.
		if (!MainThread.await(() -> manager.getNotification(id) != null)) {
			fail("no notification " + app().getString(id));
		}
		return manager.getNotification(id);
	}

	@Test
	public void cloudAnswerGivesTheForecastNotification() {
		StandInServer server = StandInServer.start();
		try {
			install("com.example.heavygame", "Heavy Game", "com.example.heavygame.Main");
			Notification notification = waitForNotification(R.string.cloud_defence);
			// The request list is the failure message; the lookup must go over the secure channel
			// with the package name as a query parameter.
			assertTrue(server.requests().toString(), server.secureRequests().contains(
					"GET www.battery-cloud.example/cloud/clouddefence.php?packagename=com.example.heavygame"));
			// The ticker must show the figure 185mA/h.
			assertTrue(notification.tickerText.toString(), notification.tickerText.toString().contains("185mA/h"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutCloudAnAdSdkActivityMarksThePowerConsumer() {
		// With CloudDefence off the check takes the local path, so no server is started in this
		// test.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("CloudDefence", false).commit();
		// The single activity's class lies in an ad SDK package, which is what the local check
		// looks for.
		install("com.example.freeapp", "Free App", "com.google.ads.AdActivity");
		Notification notification = waitForNotification(R.string.is_a_power_consumption_application);
		assertNotNull(notification.tickerText);
		// The ticker must begin with the package's label, not its package name.
		assertTrue(notification.tickerText.toString().startsWith("Free App"));
	}
}
