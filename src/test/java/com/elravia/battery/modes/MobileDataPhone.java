/*
 * Provides a ConnectivityManager for tests that keeps the mobile-data switch in a public field, so
 * the mode under test can flip it and assertions can read it. install must run before
 * MobileDataMode first asks for the connectivity service, because it swaps that service and clears
 * the mode's cached instance.
 */
package com.elravia.battery.modes;


import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;

import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: a phone whose ConnectivityManager still has the hidden mobile-data switch
 * (setMobileDataEnabled) that MobileDataMode calls; Android 15 has none, so there the tiles do
 * nothing. The switch keeps its state in {@link #enabled}.
 */
public final class MobileDataPhone extends ConnectivityManager {

	/**
	 * Starts false, which is the "mobile data off" state that install promises.
	 */
	public boolean enabled;

	private MobileDataPhone(Context context, IConnectivityManager service) {
		super(context, service);
	}

	/** Puts the phone's connectivity service in place, mobile data off, before MobileDataMode looks it up. */
	public static MobileDataPhone install(Application app) {
		ConnectivityManager system = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passes the system manager's private binder on, so calls this class does not override
		// still reach Robolectric's connectivity service.
		MobileDataPhone phone = new MobileDataPhone(app, ReflectionHelpers.getField(system, "mService"));
		((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.CONNECTIVITY_SERVICE, phone);
		// Without this, a MobileDataMode built earlier would keep the replaced manager.
		MobileDataMode.instance = null;
		return phone;
	}

	@Override
	public boolean getMobileDataEnabled() {
		return enabled;
	}

	public void setMobileDataEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
