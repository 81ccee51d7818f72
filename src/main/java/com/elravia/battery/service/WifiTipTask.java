/*
 * Runnable that acts on BatteryConstants.wifiTipType each time it runs: for types 4 to 6 it
 * switches Wi-Fi off through WifiController, and for every other type it asks BatteryService to
 * show its remind dialog.
 */
package com.elravia.battery.service;

import android.net.wifi.WifiManager;

import com.elravia.battery.BatteryConstants;
import com.elravia.battery.modes.WifiController;

final class WifiTipTask implements Runnable {
	final BatteryService service;
	
	WifiTipTask(BatteryService service) {
		this.service = service;
	}
	
	/**
	 * Wi-Fi tip types 4 to 6 force Wi-Fi off on each run. Any other type shows the remind dialog
	 * instead.
	 */
	public final void run() {

		// Wifi State Locker
		if(BatteryConstants.wifiTipType == 4 
				|| BatteryConstants.wifiTipType == 5 
				|| BatteryConstants.wifiTipType == 6) {
			int wifiEnabledState = WifiController.getInstance().getWifiState();
			// Every state but unknown passes, so an already disabled or disabling radio is still
			// told to turn off.
			if(wifiEnabledState == WifiManager.WIFI_STATE_ENABLED 
					|| wifiEnabledState == WifiManager.WIFI_STATE_ENABLING 
					|| wifiEnabledState == WifiManager.WIFI_STATE_DISABLED
					|| wifiEnabledState == WifiManager.WIFI_STATE_DISABLING) {			
				// Errors end the run silently.
				try{
					WifiController.getInstance().setWifiEnabled(false);
				} catch (SecurityException e) {
					return ;
				} catch (Exception e) {
					return ;
				}
			}
		} else {
			service.showRemindDialog();
		}	
	}
}
