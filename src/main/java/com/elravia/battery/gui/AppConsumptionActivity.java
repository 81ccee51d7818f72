/*
 * Builds three lists of UsageRecord rows off the UI thread and reports progress to its handler by
 * message code. onCreate reads the charge state and posts a runnable, and setupLayout starts a
 * two-animation loading loop and the loader thread. Each load method sends 7 with its section
 * title, fills its own list and sends its section code (1, 2 or 5) only when rows were found.
 * loadPermissionApps ends with 3.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.HandlerUtils;
import com.elravia.battery.R;
import com.elravia.battery.list.AppConsumptionAdapter;
import com.elravia.battery.list.UsageRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Apps that wake the phone, apps that start themselves (proactive defense) and apps holding the
 * WAKE_LOCK permission, in three sections. Must be hosted by an ActivityGroup: its handler drops
 * every message without a parent.
 */
public class AppConsumptionActivity extends Activity {

	Handler handler = new AppConsumptionHandler(this);
	View loadingView;
	TextView statusText;
	int chargeState;
	/**
	 * First visible list row, saved in onPause for restoring; clearSelection resets it after one
	 * use.
	 */
	int selectedPosition;
	List items = new ArrayList();
	List wakeupApps = new ArrayList();
	List defenseApps = new ArrayList();
	List permissionApps = new ArrayList();
	AppConsumptionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appconsumptionlayout);
		loadingView = findViewById(R.id.loadingImage);
		statusText = (TextView) findViewById(R.id.statusText);
		adapter = new AppConsumptionAdapter(this);
		// A null receiver only returns the last sticky battery broadcast, registering nothing.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			// Status stays 0 when no battery broadcast has been sent yet.
			chargeState = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		}
		handler.post(new AppConsumptionRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so the saved position is current when the activity comes back.
		selectedPosition = ((ListView) findViewById(R.id.optimizeListview)).getFirstVisiblePosition();
	}

	/**
	 * Shows the loading animation and loads the three sections on a worker thread.
	 */
	final void setupLayout(LinearLayout mainLayout) {
		mainLayout.setVisibility(View.VISIBLE);
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// Each animation's listener starts the other, so the loading image keeps fading out and
		// in.
		fadeOut.setAnimationListener(new AppConsumptionAnimationListener(this, fadeIn));
		fadeIn.setAnimationListener(new AppConsumptionRepeatListener(this, fadeOut));
		loadingView.startAnimation(fadeOut);
		HandlerUtils.sendMessage(handler, 4);
		// Loading runs off the UI thread; the load methods below touch the lists and the handler
		// but no views.
		new Thread(new AppConsumptionLoader(this)).start();
	}

	/** The restored list position is used once. */
	void clearSelection() {
		selectedPosition = 0;
	}

	/**
	 * Packages that woke the phone, from the battery statistics: wakeups as end, service launches
	 * as start.
	 */
	void loadWakeupApps() {
		HandlerUtils.sendMessage(handler, 7, getString(R.string.wakeup_apps));
		Object stats = ApplicationActivity.readBatteryStats();
		// No readable statistics leaves the section empty without sending its code.
		if (stats == null) {
			return;
		}
		try {
			SparseArray uids = (SparseArray) ApplicationActivity.invoke(stats, "getUidStats");
			for (int i = 0; i < uids.size(); i++) {
				Map packages = (Map) ApplicationActivity.invoke(uids.valueAt(i), "getPackageStats");
				for (Object entry : packages.entrySet()) {
					String packageName = (String) ((Map.Entry) entry).getKey();
					Object pkg = ((Map.Entry) entry).getValue();
					// The 0 argument has the same value as ApplicationActivity.WHICH.
					int wakeups = ((Integer) ApplicationActivity.invoke(pkg, "getWakeups", 0)).intValue();
					// Packages that never woke the phone get no row.
					if (wakeups <= 0) {
						continue;
					}
					int launches = 0;
					Map services = (Map) ApplicationActivity.invoke(pkg, "getServiceStats");
					// Launch counts of all the package's services are summed, e.g. 3 and 4 give 7.
					for (Object serv : services.values()) {
						launches += ((Integer) ApplicationActivity.invoke(serv, "getLaunches", 0)).intValue();
					}
					UsageRecord record = new UsageRecord(2, label(packageName), packageName);
					record.setWakeups(wakeups);
					record.setLaunches(launches);
					wakeupApps.add(record);
				}
			}
		} catch (Exception e) {
			// One failed call ends the scan, keeping the rows found before it.
			Log.e("AppConsumptionActivity", "Exception", e);
		}
		if (!wakeupApps.isEmpty()) {
			HandlerUtils.sendMessage(handler, 1);
		}
	}

	/** Installed apps that start themselves at boot. */
	void loadDefenseApps() {
		HandlerUtils.sendMessage(handler, 7, getString(R.string.proactive_defense));
		addAppsWithPermission("android.permission.RECEIVE_BOOT_COMPLETED", 1, defenseApps);
		if (!defenseApps.isEmpty()) {
			HandlerUtils.sendMessage(handler, 2);
		}
	}

	/** Installed apps that may keep the phone awake; then shows the list. */
	void loadPermissionApps() {
		HandlerUtils.sendMessage(handler, 7, getString(R.string.wake_lock_permissions));
		addAppsWithPermission("android.permission.WAKE_LOCK", 4, permissionApps);
		if (!permissionApps.isEmpty()) {
			HandlerUtils.sendMessage(handler, 5);
		}
		HandlerUtils.sendMessage(handler, 3);
	}

	private void addAppsWithPermission(String permission, int type, List into) {
		PackageManager pm = getPackageManager();
		// GET_PERMISSIONS fills requestedPermissions; apps requesting none have it null.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo info : packages) {
			// System apps and this app are left out.
			if (info.requestedPermissions == null || info.applicationInfo == null
					|| (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| getPackageName().equals(info.packageName)) {
				continue;
			}
			for (String p : info.requestedPermissions) {
				if (permission.equals(p)) {
					into.add(new UsageRecord(type, label(info.packageName), info.packageName));
					// The break adds each package at most once, even if it lists the permission
					// twice.
					break;
				}
			}
		}
	}

	private String label(String packageName) {
		try {
			PackageManager pm = getPackageManager();
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (Exception e) {
			// Any lookup failure, such as an uninstalled package, shows the package name.
			return packageName;
		}
	}
}
