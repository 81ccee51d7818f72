/*
 * Screen showing one power consumer chosen elsewhere. onCreate reads
 * BatteryApplication.selectedConsumer and either fills the icon and label directly, adding a Wi-Fi
 * or Bluetooth setting row, or starts an AppInfoLoader that reports back later through appFlags,
 * loadPackage and showAppSection. While resumed, stateReceiver listens for radio, GPS and sync
 * state broadcasts; onResume registers it and onPause unregisters it, so the two must stay paired.
 * onClick opens the system app details page for packageName.
 */
package com.elravia.battery.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.list.BatteryConsumer;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;
import com.elravia.battery.slider.SliderControls;

/**
 * Detail of the consumer picked on the statistics tab (BatteryApplication.selectedConsumer).
 */
public class PowerUsageDetailActivity extends Activity implements View.OnClickListener {

	/** Application flags of the consumer's package, set by AppInfoLoader. */
	int appFlags;
	ImageView iconView;
	TextView labelView;
	/** Set once the activity is destroyed, so a late AppInfoLoader leaves it alone. */
	boolean detached;
	/**
	 * Only one slot is filled per screen: the Wi-Fi handler as main control or the Bluetooth
	 * handler as backup control.
	 */
	SliderControls statusMonitor = new SliderControls();
	/**
	 * Built with this activity; registered only between onResume and onPause.
	 */
	private BroadcastReceiver stateReceiver = new PowerUsageReceiver(this);
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerusagedetaillayout);
		iconView = (ImageView) findViewById(R.id.iconView);
		labelView = (TextView) findViewById(R.id.labelView);
		BatteryConsumer info = BatteryApplication.selectedConsumer;
		// With no selection the screen closes at once; the return keeps the rest of onCreate from
		// touching a null consumer.
		if (info == null) {
			finish();
			return;
		}
		AppUsageItem usage = info.getUsage();
		// As in BatteryInfoAdapter: a positive uid is the icon of a hardware row, otherwise pid
		// holds the app's uid.
		if (usage.getUid() > 0) {
			iconView.setImageResource(usage.getUid());
			labelView.setText(info.getName());
			// Wi-Fi and Bluetooth show their setting's row, in the slot PowerUsageReceiver refreshes.
			SettingItem item = null;
			if (usage.getConsumerType() == PowerConsumerType.WIFI) {
				item = SettingItemFactory.createItem(SettingItemFactory.WIFI_TYPE, -1, this);
				statusMonitor.setMainControl(item.getHandler());
			} else if (usage.getConsumerType() == PowerConsumerType.BLUETOOTH) {
				item = SettingItemFactory.createItem(SettingItemFactory.BT_TYPE, -1, this);
				statusMonitor.setBackupControl(item.getHandler());
			}
			// Other hardware rows get only icon and label; the setting row is drawn with black
			// text and false for fromService.
			if (item != null) {
				((LinearLayout) findViewById(R.id.settingsLinearLayout)).addView(item.getHandler().createView(
						getWindow(), getLayoutInflater(), item, this, false, Color.BLACK));
			}
		} else {
			// No reference to the loader is kept here; its results reach this activity through the
			// fields and methods it is given.
			new AppInfoLoader(this, usage.getPid(), usage.getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Hotspot, GPS and sync changes are matched by these action strings as written.
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction("android.intent.action.UPDATE_GPS");
		filter.addAction("android.intent.action.UPDATE_SYNC");
		registerReceiver(stateReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(stateReceiver);
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so a loader finishing during teardown already sees it.
		detached = true;
		super.onDestroy();
	}

	/**
	 * A non-system app's icon and label open its page in the system settings.
	 */
	void showAppSection() {
		// System apps get no click listeners, so tapping their icon or label does nothing.
		if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			iconView.setOnClickListener(this);
			labelView.setOnClickListener(this);
		}
	}

	void loadPackage(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void onClick(View v) {
		try {
			// Uses whatever packageName loadPackage last stored.
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
					Uri.fromParts("package", packageName, null));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			// A failure to start the settings page is only logged.
			Log.e("PowerUsageDetailActivity", "Exception", e);
		}
	}
}
