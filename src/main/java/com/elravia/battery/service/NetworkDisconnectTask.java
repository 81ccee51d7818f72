/*
 * Turns Wi-Fi off when the radio is in one of four listed states and ConnectivityManager reports a
 * Wi-Fi network as disconnected. It scans every network info, skips null entries and stops at the
 * first disconnected Wi-Fi match. Failures while disabling are swallowed.
 */
package com.elravia.battery.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.elravia.battery.modes.WifiController;

final class NetworkDisconnectTask implements Runnable {
	final BatteryService service;
	
	NetworkDisconnectTask(BatteryService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		int wifiEnabledState = WifiController.getInstance().getWifiState();
		// Any other state, such as unknown, skips the whole check.
		if(wifiEnabledState == WifiManager.WIFI_STATE_ENABLED 
				|| wifiEnabledState == WifiManager.WIFI_STATE_ENABLING 
				|| wifiEnabledState == WifiManager.WIFI_STATE_DISABLED
				|| wifiEnabledState == WifiManager.WIFI_STATE_DISABLING) {	
			
			// set when a Wi-Fi network is found in the DISCONNECTED state
			boolean wifiDisconnected = false;
			ConnectivityManager cm = (ConnectivityManager)service.getBaseContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			for(NetworkInfo info : networkInfos) {
				if(info == null) {
					continue;
				}
				NetworkInfo.State state = info.getState();
				if(NetworkInfo.State.DISCONNECTED == state && info.getType() == ConnectivityManager.TYPE_WIFI) {
					wifiDisconnected = true;
					break;
				}
			}
			if(wifiDisconnected) {
				// SecurityException and every other exception both just end the task; nothing is
				// retried.
				try{
					WifiController.getInstance().setWifiEnabled(false);
				} catch (SecurityException e) {
					return ;
				} catch (Exception e) {
					return ;
				}
			}
		}
	}
}
