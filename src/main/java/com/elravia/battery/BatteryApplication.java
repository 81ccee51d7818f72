/*
 * Holds process-wide state for the battery app and sets it up once when the process starts.
 * onCreate stores the instance in the static app field and picks a device identifier for customID.
 * It then starts analytics, calls init to fill the static lookup maps and set the server
 * endpoints, and copies stored preferences into BatteryConstants. Last, it builds the sorted list
 * of setting items. persistSettings writes each item's order back under its type key, and onCreate
 * reads that key on the next start, so the two must use the same key scheme.
 */
package com.elravia.battery;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.common.analytics.Analytics;
import com.common.log.LogUploader;
import com.common.update.UpdateTask;
import com.common.util.StringUtils;
import com.elravia.battery.control.RootShell;
import com.elravia.battery.list.BatteryConsumer;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes2.ItemComparator;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.SettingItemFactory;
import com.elravia.battery.sysinfo.SystemInfoTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BatteryApplication extends Application {

	public static BatteryConsumer selectedConsumer;
	private static RootShell controlManager;
	public static BatteryApplication app;
	/**
	 * Each key maps to the identical string, so the map works as a set of package-name prefixes;
	 * init fills it only while it is empty.
	 */
	public static Map mADMap = new HashMap();
	public static Map mAppFilterMap = new HashMap();
	private static Window window;

	public static Map permissionsMap = new HashMap();

	/**
	 * The position in this array is the default order of each item type: onCreate passes index i
	 * as the fallback when no order is stored under String.valueOf(type).
	 */
	public static final int IDS[] = { SettingItemFactory.VISIBLE_SETTINGS,
			SettingItemFactory.WIFI_TYPE, SettingItemFactory.MOBILE_DATA_TYPE,
			SettingItemFactory.GPS_TYPE, SettingItemFactory.BT_TYPE,
			SettingItemFactory.WIFI_HS_TYPE, SettingItemFactory.AUTOSYNC_TYPE,
			SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE,
			SettingItemFactory.TIMEOUT_PREVIEW_TYPE, SettingItemFactory.RINGMODE_TYPE,
			SettingItemFactory.VOLUME_TYPE, SettingItemFactory.MASTER_VOLUME_TYPE,
			SettingItemFactory.AIRPLANE_TYPE, SettingItemFactory.AUTOROTATE_TYPE };

	public static long startTime = 0L;

	/**
	 * 初始化各接口
	 * 
	 */
	public static void init() {

		// The isEmpty guards make repeated init calls add nothing, while the endpoint setters
		// below are simply overwritten with the same values on every call.
		if (permissionsMap.isEmpty()) {
			permissionsMap.put("android.permission.ACCESS_GPS",
					"android.permission.ACCESS_GPS");
		}

		UpdateTask.setInfoUrl("https://service.example/info.php");
		UpdateTask.setActiveUrl("https://service.example/active.php");
		SystemInfoTask.setServerUrl("https://service.example/batteryinfo.php");
		LogUploader.setServerUrl("https://service.example/loginfo.php");

		if (mADMap.isEmpty()) {
			mADMap.put("com.adchina.android.ads", "com.adchina.android.ads");
			mADMap.put("com.google.ads", "com.google.ads");
			mADMap.put("com.adwo.adsdk", "com.adwo.adsdk");
			mADMap.put("com.mt.airad", "com.mt.airad");
			mADMap.put("cn.appmedia.ad", "cn.appmedia.ad");
			mADMap.put("cn.domob.android.ads", "cn.domob.android.ads");
			mADMap.put("com.lmmob.ad.sdk", "com.lmmob.ad.sdk");
			mADMap.put("com.l.adlib_android", "com.l.adlib_android");
			mADMap.put("com.suizong.mobplate.ads", "com.suizong.mobplate.ads");
			mADMap.put("com.tencent.mobwin", "com.tencent.mobwin");
			mADMap.put("com.umengAd.android", "com.umengAd.android");
			mADMap.put("com.vpon.adon.android", "com.vpon.adon.android");
			mADMap.put("com.winad.android.ads", "com.winad.android.ads");
			mADMap.put("com.wooboo.adlib_android", "com.wooboo.adlib_android");
			mADMap.put("net.youmi.android", "net.youmi.android");
			mADMap.put("com.greystripe.android.sdk", "com.greystripe.android.sdk");
			mADMap.put("com.adview", "com.adview");
			mADMap.put("cn.aduu.adsdk", "cn.aduu.adsdk");
			mADMap.put("com.airpush.android", "com.airpush.android");
		}
	}

	public static final HashMap mServiceMap = new HashMap();
	public static final HashMap mRunningMap = new HashMap();

	private TelephonyManager tm;
	private String serialno;
	private String deviceId = "";

	private SharedPreferences mSharedPref;

	private String customID = "1249503922";

	public String getAppTitle() {
		return appTitle;
	}

	/**
	 * Created on first call and reused after that; setControlManager replaces the shared static
	 * shell, including one already created here.
	 */
	public RootShell getControlManager() {
		if (controlManager != null)
			return controlManager;
		controlManager = new RootShell();
		return controlManager;
	}

	public String getCustomID() {
		return customID;
	}

	public String getPhoneDeviceId() {
		return deviceId;
	}

	/**
	 * tm is assigned only in onCreate, so this must not run before onCreate; a null device id from
	 * the telephony service becomes an empty string.
	 */
	public String getDeviceStr() {
		String str = tm.getDeviceId();
		if (str == null) {
			str = "";
		}
		return str;
	}

	/**
	 * Reads the ro.serialno system property through the platform's hidden SystemProperties class.
	 */
	public String getSerialno() {
		return SystemProperties.get("ro.serialno");
	}

	public ArrayList getSettings() {
		return mSettings;
	}

	public Window getWindow() {
		return window;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so that code run later in onCreate, such as the context fallback in the
		// settings loop, can already reach app.
		app = this;

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = getDeviceStr();
		serialno = getSerialno();
		// Precedence is device id, then serial number, then the built-in default; for example, a
		// blank device id with serial "ABC" gives customID "ABC", and both blank leave the default
		// unchanged.
		if (!StringUtils.isBlank(deviceId))
			customID = deviceId;
		else if (!StringUtils.isBlank(serialno))
			customID = serialno;

		Analytics.init(this, "battery.event", "battery.time");
		Analytics.startTimer("batterytotaltime");

		init();

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Each read supplies a default for a missing key, for example WiFiInterval 600 and
		// RunWiFiInterval true; PoweroffBatteryLevel falls back to -1 when it was never stored.
		BatteryConstants.cloud = mSharedPref.getBoolean("Cloud", true);
		BatteryConstants.windowType = mSharedPref.getInt("WindowType", 0);
		BatteryConstants.animationType = mSharedPref.getInt("AnimationType",
				0);
		BatteryConstants.contentType = mSharedPref.getInt("ContentType",
				0);
		BatteryConstants.notificationsEnabled = mSharedPref.getBoolean(BatteryConstants.showNotificationKey,
				true);
		BatteryConstants.runBoot = mSharedPref.getBoolean("RunBoot", false);
		BatteryConstants.onePercent = mSharedPref.getBoolean(BatteryConstants.onePercentKey,
				false);
		BatteryConstants.powerFullTip = mSharedPref.getBoolean(BatteryConstants.powerFullTipKey,
				false);

		BatteryConstants.chargeStatusTip = mSharedPref.getBoolean(
				BatteryConstants.chargeStatusTipKey, false);
		
		BatteryConstants.wifiTipType = mSharedPref.getInt("WifiTipType", 2);
		BatteryConstants.notificationType = mSharedPref.getInt("NotificationType", 0);
		
		BatteryConstants.poweroffBatteryLevel = mSharedPref.getInt("PoweroffBatteryLevel", -1);
		BatteryConstants.autoPoweroff = mSharedPref.getBoolean(BatteryConstants.powerOffKey, false);
		
		BatteryConstants.wifiInterval = mSharedPref.getInt("WiFiInterval", 600);
		BatteryConstants.runWifiInterval = mSharedPref.getBoolean("RunWiFiInterval", true);

		// Cleared first so that a second onCreate on the same list does not add every item twice.
		mSettings.clear();

		final int len = IDS.length;
		BluetoothMode bt = BluetoothMode.getInstance();
		// For each type, the stored order is looked up under its numeric string key with index i
		// as the default. The Bluetooth item is skipped when no controller is present, so the list
		// can hold one item fewer than IDS.
		for(int i = 0; i < len; i++) {
			int type = IDS[i];
			// item 6 is only offered when the controller is available
			if (type == SettingItemFactory.BT_TYPE && !bt.hasController()) {
				continue;
			}
			// app was set to this above, so the fallback context belongs to the same object and
			// applies only if getBaseContext returns null.
			SettingItem item = SettingItemFactory.createItem(type,
                    mSharedPref.getInt(String.valueOf(type), i),
                    getBaseContext() != null? getBaseContext(): app.getBaseContext());

			// A type for which the factory returns null is dropped without error.
			if(item != null) mSettings.add(item);
		}

		// Sorting runs once after all items exist, so the final list order is decided by
		// ItemComparator and not by IDS.
		Collections.sort(mSettings, new ItemComparator());

	}

	@Override
	public void onLowMemory()// 当终止已有进程以运行新进程而不能满足内存需求时被调用.
	{
		super.onLowMemory();
		if (app == null)
			app = this;
	}

	/**
	 * Writes every item's current order under String.valueOf(type), the same key onCreate reads;
	 * commit writes synchronously before it returns.
	 */
	public void persistSettings() {
		SharedPreferences.Editor editor = mSharedPref.edit();
		int count = mSettings.size();
		for (int i = 0; i < count; ++i) {
			SettingItem item = (SettingItem) mSettings.get(i);
			editor.putInt(String.valueOf(item.getType()), item.getOrder());
		}
		editor.commit();
	}

	public void setAppTitle(String title) {
		appTitle = title;
	}

	public void setControlManager(RootShell shell) {
		controlManager = shell;
	}

	/**
	 * Replaces the list reference, so later persistSettings and getSettings calls work on the new
	 * list.
	 */
	public void setSettings(ArrayList settings) {
		mSettings = settings;
	}

	public void setWindow(Window mainWindow) {
		window = mainWindow;
	}

	private String appTitle;
	private ArrayList mSettings = new ArrayList();

}
