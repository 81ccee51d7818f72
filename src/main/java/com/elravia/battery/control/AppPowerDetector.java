/*
 * Runs on a background thread to decide whether one package drains battery, reporting each stage
 * through BatteryHelper notifications. run() first posts a "detecting" notice. If the device is
 * online and the CloudDefence preference is on, run() fetches a numeric forecast for the package.
 * A usable forecast is shown as a cloud result. Otherwise reportResult() scans locally: a
 * non-system app counts as power-consuming if an activity name contains a key of
 * BatteryApplication.mADMap, or else if a requested permission contains a key of permissionsMap.
 * Both paths hold the result back until at least six seconds have passed since run() began.
 */
package com.elravia.battery.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.common.util.NetworkUtils;
import com.common.util.StringUtils;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.util.BatteryHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class AppPowerDetector implements Runnable {

	private Context context;
	private String packageName;
	private String appLabel = "";
	private final String tag = "AppBatteryRunnable";
	/**
	 * Read in the constructor from the CloudDefence preference, which also defaults to true.
	 */
	private boolean cloudDefenceEnabled = true;
	
	public AppPowerDetector(Context context, String packageName){
		BatteryApplication.init();
		SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
		cloudDefenceEnabled = defaultPreference.getBoolean("CloudDefence", true);
		this.packageName = packageName;
		this.context = context;
	}

	/**
	 * runTime is the start time captured in run(), so the six-second minimum also counts time
	 * spent on the network.
	 */
	private void reportResult(long runTime){	
		try{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);	
			if (pInfo != null) {
				boolean activityFlag = false;
				boolean permissionFlag = false;
				ApplicationInfo appInfo = pInfo.applicationInfo;
				ApplicationInfo labelInfo = context.getPackageManager().getApplicationInfo(
						packageName, 0);
				CharSequence label = context.getPackageManager()
						.getApplicationLabel(labelInfo);
				appLabel = label != null ? label.toString() : "";
				// System apps skip both scans, so both flags stay false and they are always
				// reported as non-power-consuming.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					// 不是系统程序
					ActivityInfo activities[] = pInfo.activities;
					if (activities != null) {
						int length = activities.length;
						for (int i = 0; i < length; i++) {
							ActivityInfo activityInfo = activities[i];
							// Substring match against every key; break only leaves the key loop,
							// so later activities are still checked.
							for (String adName : (java.util.Set<String>) BatteryApplication.mADMap.keySet()) {
								String activityName = activityInfo.name;
								if (!StringUtils.isEmpty(activityName)
										&& activityName.contains(adName)) {
									activityFlag = true;
									break;
								}
							}
						}
						// Permissions are read only when no activity matched, which saves a second
						// package query.
						if (!activityFlag) {
							PackageInfo permissionInfo = null;
							// A failed permission query is treated as no permissions, so the app
							// can still be reported as non-power-consuming.
							try {
								permissionInfo = context.getPackageManager().getPackageInfo(packageName,
										PackageManager.GET_PERMISSIONS);
							} catch (OutOfMemoryError e) {
								permissionInfo = null;
							} catch (Exception e) {
								permissionInfo = null;
							}
							if (permissionInfo != null) {
								String[] permissions = permissionInfo.requestedPermissions;
								if (permissions != null) {
									int permissionCount = permissions.length;
									for (int j = 0; j < permissionCount; j++) {
										String permission = permissions[j];
										if (permission != null) {
											for (String permissionName : (java.util.Set<String>) BatteryApplication.permissionsMap
													.keySet()) {
												if (!StringUtils.isEmpty(permissionName)
														&& permission.contains(permissionName)) {
													permissionFlag = true;
													// Stops checking keys for this permission only;
													// later permissions are still scanned.
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				long newRunTime = System.currentTimeMillis() - runTime;
				long min = 6000L;
				// Pads the wait so the "detecting" notice lasts six seconds; for example, 2000 ms
				// elapsed gives a 4000 ms sleep. Both branches post the same notifications.
				if (newRunTime <= min) {
					long millis;
					millis = 6000L - newRunTime;
					try {
						Thread.sleep(millis);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}				
					if (!activityFlag && !permissionFlag) {					
						BatteryHelper.showNotification(
								context,
								appLabel,
								appLabel
										+ " "
										+ context.getString(R.string.is_a_non_power_consumption_application),
								R.string.is_a_non_power_consumption_application,
								true, false, "");
					} else {
						BatteryHelper.showNotification(context, appLabel,
								appLabel + " "
										+ context.getString(R.string.is_a_power_consumption_application),
										R.string.is_a_power_consumption_application,
										false, false, "");
					}
				} else {
					if (!activityFlag && !permissionFlag) {
						BatteryHelper.showNotification(
								context,
								appLabel,
								appLabel
										+ " "
										+ context.getString(R.string.is_a_non_power_consumption_application),
								R.string.is_a_non_power_consumption_application,
								true, false, "");
					} else {
						BatteryHelper.showNotification(context, appLabel,
								appLabel + " "
										+ context.getString(R.string.is_a_power_consumption_application),
										R.string.is_a_power_consumption_application,
										false, false, "");
					}
				}
				
			}
		}catch (OutOfMemoryError e) {
		} catch (Exception e) {
			
		} finally{
			// In finally, so the registered finish listener fires on success, on a missing package
			// and on any error.
			if(FinishListenerHolder.getInstance().getListener() != null){
				FinishListenerHolder.getInstance().getListener().onFinish();
			}
		}	
	}

	/**
	 * Sleep that swallows interruption, used to pad the cloud path to six seconds.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		try {
			BatteryHelper.showNotification(context, context
							.getString(R.string.detecting_power_consumption_app), context
							.getString(R.string.detecting_power_consumption_app), R.string.detecting_power_consumption_app, true, false, "");
			// Start time shared by both paths for the six-second minimum.
			final long runTime = System.currentTimeMillis();
			if (NetworkUtils.isConnected(context) && cloudDefenceEnabled) {
				
				StringBuffer buffer = new StringBuffer();
				
				String urlString = "https://www.battery-cloud.example/cloud/clouddefence.php?packagename=" + packageName;
				BufferedReader in = null;
				InputStream is = null;
				try {
					URL url = new URL(urlString);
					URLConnection conn = url.openConnection();
					// Connect and read timeouts are each 30 seconds, so a stalled server delays
					// the result by up to a minute.
					conn.setRequestProperty("User-Agent", "Mozilla/4.0");
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(false);
					is = conn.getInputStream();
					in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					// Collects the whole body line by line; an exception part way through leaves
					// whatever was read so far.
					String line = in.readLine();
					while (line != null) {
						buffer.append(line).append("\n");
						line = in.readLine();
					}
					
				} catch (Exception e) {

				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception ex) {}
				}
				
				long newRunTime = System.currentTimeMillis() - runTime;
				String response = buffer.toString().trim();
				// A body containing '<' is markup rather than a number, so the local scan decides.
				if(response.indexOf("<") >= 0){
					reportResult(runTime);
					return;
				}
				double forecast = 0d;
				try {
					// An empty or non-numeric body parses as 0, which the next check treats as no
					// forecast.
					forecast = Double.parseDouble(response);
				} catch (Exception ex) {
					forecast = 0d;
				}
				// 0 and -1 mean no usable forecast and fall back to the local scan.
				if (forecast != 0 && forecast != -1) {
					long millis;
					long min = 6000L;
					if (newRunTime <= min) {
						millis = 6000L - newRunTime;
						sleep(millis);
					}
					// A failed label lookup leaves appLabel empty, and the notification title then
					// uses the cloud_defence string.
					try {
						ApplicationInfo labelInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
						CharSequence label = context.getPackageManager().getApplicationLabel(labelInfo);
						appLabel = label != null ? label.toString() : "";
					} catch (Exception ex) {}
					// The trimmed response text is shown as is, with the unit appended.
					String text = response + "mA/h";
					String log = context.getString(R.string.cloud_forecast, text);
					BatteryHelper.showNotification(context, StringUtils.isEmpty(appLabel) ? context.getString(R.string.cloud_defence) : appLabel,
							log, R.string.cloud_defence, false, true, packageName);
				} else {
					reportResult(runTime);
				}
			} else {
				reportResult(runTime);
			}
		
		} catch (Exception ex) {
			
		}
	}
}
