/*
 * Reports GPS state, records whether the settings widget receiver is exported, and on older
 * platforms sends that widget a broadcast. The constructor looks up
 * Settings.Secure.isLocationProviderEnabled by reflection for use by isGpsEnabled. It also queries
 * receivers for the intent from createWidgetIntent. requestRefresh sends the same kind of intent
 * as a PendingIntent with this object as the completion callback, and onSendFinished then
 * broadcasts a GPS update.
 */
package com.elravia.battery.modes;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class GpsMode implements PendingIntent.OnFinished {

	static GpsMode instance = null;

	private final String tag = "GPSMode";

	private boolean receiverExported = false;

	private LocationManager locationManager;
	private Method providerEnabledMethod;
	private Class secureClass = null;

	public GpsMode() {
		locationManager = (LocationManager) BatteryApplication.app
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			secureClass = Class.forName("android.provider.Settings$Secure");
		} catch (Exception e) {
			secureClass = null;
		}

		try {
			// If the class lookup failed, secureClass is null and this call throws. The catch
			// turns that into a null method, and isGpsEnabled then reports false.
			providerEnabledMethod = secureClass.getMethod(
					"isLocationProviderEnabled", new Class[] {
							ContentResolver.class, String.class });
		} catch (Exception e) {
			providerEnabledMethod = null;
		}

		List<ResolveInfo> recList = BatteryApplication.app
				.getPackageManager().queryBroadcastReceivers(
						createWidgetIntent(), 0);

		if (recList == null || recList.isEmpty())
			return;

		for (ResolveInfo info : recList) {
			if (null == info)
				continue;
			// Each pass overwrites the flag, so the result reflects only the last non-null
			// receiver in the list.
			receiverExported = (info.activityInfo == null) ? false
					: info.activityInfo.exported;
		}
		recList.clear();
	}

	public static GpsMode getInstance() {
		if (instance == null) {
			instance = new GpsMode();
		}
		return instance;
	}

	public static Intent createWidgetIntent() {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// requestRefresh builds an identical intent inline, so a change here has to be mirrored
		// there to keep the receiver check and the sent broadcast in step.
		intent.setData(Uri.parse(String.valueOf(3)));
		return intent;
	}

	@Override
	public final void onSendFinished(PendingIntent pendingIntent, Intent intent,
			int resultCode, String resultData, Bundle resultExtras) {
		// announce the GPS change once the widget broadcast went through
		if (resultCode == 0)
		{
			BatteryApplication.app.sendBroadcast(new Intent(
					"android.intent.action.UPDATE_GPS"));
		}
	}

	public final ItemGroup buildSettingsEntry(boolean newTask) {
		Intent settings = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (newTask)
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();

		intents.add(settings);
		return new ItemGroup(intents, this.getClass().getName());
	}

	public final boolean isReceiverExported() {
		return receiverExported;
	}

	public final void requestRefresh() {
		try {
			int ver = Build.VERSION.SDK_INT;
			// On HONEYCOMB and later nothing is sent.
			if (ver < Build.VERSION_CODES.HONEYCOMB) {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings",
						"com.android.settings.widget.SettingsAppWidgetProvider");
				intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				intent.setData(Uri.parse(String.valueOf(3)));
				PendingIntent pending = PendingIntent.getBroadcast(
						BatteryApplication.app.getBaseContext(), 0, intent, 0);
				// Completion goes to onSendFinished through a Handler bound to the calling
				// thread's Looper, so the caller's thread needs one.
				pending.send(0, this, new Handler());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isGpsEnabled() {
		ContentResolver resolver = BatteryApplication.app.getContentResolver();
		boolean state = false;
		try {
			// The static method is invoked with secureClass as the receiver, which reflection
			// ignores for static methods. A null method or any other failure yields false.
			state = (Boolean) (providerEnabledMethod.invoke(secureClass,
					new Object[] { resolver, LocationManager.GPS_PROVIDER }));
		} catch (Exception e) {
			state = false;
		}
		return state;
	}
}
