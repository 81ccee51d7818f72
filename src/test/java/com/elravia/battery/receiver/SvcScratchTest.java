package com.elravia.battery.receiver;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import com.elravia.battery.R;
import com.elravia.battery.control.AppPowerDetector;
import com.elravia.battery.util.BatteryHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SvcScratchTest {
	@Test
	public void scratch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager m = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon_status, "msg", System.currentTimeMillis());
		try {
			n.setLatestEventInfo(app, "t", "msg", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Throwable t) { t.printStackTrace(System.out); }
		m.notify(5, n);
		System.out.println("NOTIF " + shadowOf(m).getNotification(5));
		PackageInfo info = new PackageInfo(); info.packageName = "com.x"; info.applicationInfo = new ApplicationInfo(); info.applicationInfo.packageName = "com.x";
		ActivityInfo a = new ActivityInfo(); a.packageName = "com.x"; a.name = "com.google.ads.AdActivity"; a.applicationInfo = info.applicationInfo; info.activities = new ActivityInfo[]{a};
		shadowOf(app.getPackageManager()).installPackage(info);
		PackageInfo back = app.getPackageManager().getPackageInfo("com.x", PackageManager.GET_ACTIVITIES);
		System.out.println("ACTS " + java.util.Arrays.toString(back.activities) + " flags " + back.applicationInfo.flags);
		System.out.println("NET " + com.common.util.NetworkUtils.isConnected(app) + " " + ((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CloudDefence", false).commit();
		long t0=System.currentTimeMillis();
		new AppPowerDetector(app, "com.x").run();
		System.out.println("DETECT " + (System.currentTimeMillis()-t0) + " " + shadowOf(m).getAllNotifications().size() + " " + shadowOf(m).getNotification(R.string.is_a_power_consumption_application));
		System.out.println("RECEIVERS " + app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x")), 0));
	}
}
