/*
 * Reads and sets the mobile data switch through ConnectivityManager methods found by reflection,
 * and opens or lists phone network settings screens. The constructor looks up getMobileDataEnabled
 * and setMobileDataEnabled once, and a failed lookup leaves that method null. isDataEnabled then
 * returns false, and setDataEnabled does nothing. When a set call fails, openSettings takes the
 * user to a settings screen instead.
 */
package com.elravia.battery.modes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import com.common.util.NumberUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.list.ItemGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MobileDataMode {

	static MobileDataMode instance = null;

	private final String tag = "MobileDataMode";
	boolean enabled = false;
	private ConnectivityManager connectivityManager;
	private Method setDataMethod;
	private Method getDataMethod;

	public MobileDataMode() {
		connectivityManager = (ConnectivityManager) BatteryApplication.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			getDataMethod = connectivityManager.getClass().getMethod(
					"getMobileDataEnabled");
		} catch (Exception e) {
			getDataMethod = null;
		}
		try {
			setDataMethod = connectivityManager.getClass().getMethod(
					"setMobileDataEnabled", new Class[] { boolean.class });
		} catch (Exception e) {
			setDataMethod = null;
		}
	}

	public static MobileDataMode getInstance() {
		if (instance == null) {
			instance = new MobileDataMode();
		}
		return instance;
	}
	
	public static void openSettings(){
		Intent phoneSettings = new Intent(Intent.ACTION_VIEW);
		phoneSettings.setClassName("com.android.phone","com.android.phone.Settings");
		phoneSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent phoneNetworkSettings = new Intent(Intent.ACTION_VIEW);
		phoneNetworkSettings.setClassName("com.android.phone","com.android.phone.MobileNetworkSettings");
		phoneNetworkSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
		intent.setComponent(new ComponentName("com.android.phone","com.android.phone.Settings"));
		// Four candidate intents are handed to NumberUtils.startActivity in this order: phone
		// settings, wireless settings, mobile network settings, then data roaming.
		NumberUtils.startActivity(BatteryApplication.app.getBaseContext(),phoneSettings,new Intent(Settings.ACTION_WIRELESS_SETTINGS),phoneNetworkSettings,intent);
	}
	
	public final ItemGroup buildSettingsEntry(boolean newTask) {
		Intent phoneSettings = new Intent(Intent.ACTION_VIEW);
		phoneSettings.setClassName("com.android.phone","com.android.phone.Settings");
		if (newTask)
			phoneSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent phoneNetworkSettings = new Intent(Intent.ACTION_VIEW);
		phoneNetworkSettings.setClassName("com.android.phone","com.android.phone.MobileNetworkSettings");
		if (newTask)
			phoneNetworkSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
		intent.setComponent(new ComponentName("com.android.phone","com.android.phone.Settings"));
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This list uses a different order from openSettings: data roaming first, then phone
		// settings, then mobile network settings.
		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		intents.add(phoneSettings);
		intents.add(phoneNetworkSettings);
		return new ItemGroup(intents, this.getClass().getName());
	}

	public final void setDataEnabled(final boolean state) {
		if (null != setDataMethod) {
			// Both branches pass the requested value to the setter and pause afterwards. On any
			// failure they log it and open the settings screens, so the user can switch data by
			// hand.
			if (state) {
				try {
					setDataMethod.invoke(connectivityManager, true);
					// The calling thread is blocked for 150 ms after a successful invoke. An
					// interrupt during the sleep also lands in the catch and opens settings.
					Thread.sleep(150);
				} catch (Exception e) {
					Log.e(tag, "Exception", e);
					MobileDataMode.openSettings();
				}
			} else {
				try {
					setDataMethod.invoke(connectivityManager, false);
					Thread.sleep(150);
				} catch (Exception e) {
					Log.e(tag, "Exception", e);
					MobileDataMode.openSettings();
				}
			}
		}
	}

	public final boolean isDataEnabled() {
		boolean state = false;
		try {
			// A null getDataMethod throws NullPointerException here, which is caught and logged,
			// so the result is false.
			Boolean res = (Boolean) (getDataMethod.invoke(connectivityManager));
			state = res.booleanValue();
		} catch (Exception e) {
			Log.e(tag, "getDataState", e);
		}
		return state;
	}
}
