/*
 * Renders a home-screen widget with a row of quick-setting tiles and four shortcut buttons into
 * the main activity, and acts on a setting when a tile is tapped. updateWidget builds a fresh
 * RemoteViews and wires the shortcuts. It then has loadItems read the item list and saved orders,
 * and refreshItems hand each tile to bindItem, which sets the label, click broadcast and on/off
 * icon. A tap comes back through onReceive as the widget action, is rebuilt into a SettingItem
 * from its type and order, and toggleItem changes the setting and redraws every instance. State
 * broadcasts for Wi-Fi, Bluetooth, hotspot, GPS and sync rebind only their one tile in the shared
 * static widgetViews and push it to all instances.
 */
package com.elravia.battery.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.BatteryApplication;
import com.elravia.battery.R;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.AutoRotationMode;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncController;
import com.elravia.battery.modes.WifiApController;
import com.elravia.battery.modes.WifiController;
import com.elravia.battery.gui.WidgetActivity;
import com.elravia.battery.gui.dialog.BrightnessDialog;
import com.elravia.battery.gui.dialog.RingerDialog;
import com.elravia.battery.gui.dialog.TimeoutDialog;
import com.elravia.battery.gui.dialog.VolumeDialog;
import com.elravia.battery.gui.dialog.MasterVolumeDialog;
import com.elravia.battery.modes2.SettingItem;
import com.elravia.battery.modes2.ItemComparator;
import com.elravia.battery.modes2.SettingItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BatteryAppWidgetProvider extends AppWidgetProvider {
    /**
     * Display height in pixels, captured by loadItems and read by refreshItems to decide whether
     * the last row stays visible; it is zero until loadItems has run in this process.
     */
    private static int screenHeight;
    
	/**
	 * Image view per tile slot, indexed by item order; entry 0 holds -1 and indices 1 to 9 map to
	 * real views. bindItem skips orders of 10 or more, which keeps lookups in these arrays in
	 * range.
	 */
	private static int[] imageIds = {-1, R.id.quickImage1, R.id.quickImage2, R.id.quickImage3,
		R.id.quickImage4, R.id.quickImage5, R.id.quickImage6, R.id.quickImage7, R.id.quickImage8,
		R.id.quickImage9};
	
	/**
	 * Clickable container per tile slot, indexed the same way as imageIds; bindItem attaches the
	 * tile's broadcast here.
	 */
	private static int[] linearLayoutIds = {-1, R.id.quickLinearLayout1, R.id.quickLinearLayout2,
		R.id.quickLinearLayout3, R.id.quickLinearLayout4, R.id.quickLinearLayout5,
		R.id.quickLinearLayout6, R.id.quickLinearLayout7, R.id.quickLinearLayout8,
		R.id.quickLinearLayout9};
	
	/**
	 * Label view per tile slot, indexed the same way as imageIds.
	 */
	private static int[] textIds = {-1, R.id.quickText1, R.id.quickText2, R.id.quickText3,
		R.id.quickText4, R.id.quickText5, R.id.quickText6, R.id.quickText7, R.id.quickText8,
		R.id.quickText9};
	
	/**
	 * Raw list of SettingItem built by loadItems and sorted by ItemComparator. It is shared by
	 * every widget update, so it is cleared and rebuilt on each one.
	 */
	private static ArrayList items = new ArrayList();
	
	/**
	 * One RemoteViews shared by all widget instances. updateWidget replaces it, onReceive creates
	 * one only when none exists, and pushWidgetUpdates sends whatever it currently holds to every
	 * instance.
	 */
	private static RemoteViews widgetViews;
	
	private static AppWidgetManager widgetManager;
	
	/**
	 * Default shared preferences, set by loadItems. The keys are an item type as a decimal string
	 * and the values are that tile's saved order.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Walks the sorted items and binds each to its slot. A HIDDEN_SETTINGS entry ends the walk, so
	 * everything sorted after it stays unbound, and a VISIBLE_SETTINGS entry is passed over
	 * without binding. Reaching index 10 also ends the walk. For example, with twelve items and no
	 * marker entries, indices 0 through 9 are bound and the walk stops at 10.
	 */
	private static void refreshItems(Context context) {
    	int size = items.size();
		for (int i = 0; i < size; i++) {
			SettingItem item = (SettingItem) items.get(i);
			if (item.getType() == SettingItemFactory.HIDDEN_SETTINGS) {
				return;
			} 
			
			if (item.getType() == SettingItemFactory.VISIBLE_SETTINGS) {
				continue;
			}
			
			// The height check runs only when the walk reaches index 10; on a display 480 pixels
			// tall or shorter, the last row layout is removed before stopping.
			if (i == 10) {
				if (screenHeight <= 480) {
					widgetViews.setViewVisibility(R.id.lastRowLinearLayout, View.GONE);
				}
				return;
			}
			
			bindItem(item, context);
		}
	}
	
	/**
	 * Rebuilds items from BatteryApplication.IDS in listed order and sorts them with
	 * ItemComparator. Each type uses its saved order from preferences, or the current list size
	 * when none is saved. Because that default is items.size() at creation time, a skipped
	 * Bluetooth entry or a null item leaves no gap among the defaults.
	 */
	private static void loadItems(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Stored for refreshItems, which must run after this method.
		screenHeight = displayMetrics.heightPixels;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		items.clear();
		int[] arr = BatteryApplication.IDS;
		int length = arr.length;
		BluetoothMode.getInstance();
		for (int i = 0; i < length; i++) {
			int id = arr[i];
			// Bluetooth is only listed when a controller is available
			if (id == SettingItemFactory.BT_TYPE
					&& !BluetoothMode.getInstance().hasController()) {
				continue;
			}

			// Default order is the count of items already added. For example, if IDS is [A, BT, C]
			// and Bluetooth has no controller, A gets 0 and C gets 1.
			SettingItem item = SettingItemFactory.createItem(id, prefs.getInt(String.valueOf(id),
					items.size()), context);
			if (item != null) {
				items.add(item);
			}
		}
		// The sorted order decides the order in which refreshItems walks the items, including
		// where the marker entries fall.
		Collections.sort(items, new ItemComparator());
	}

	/**
	 * The order loadItems gives a type that has no saved order: its place among the listed types.
	 */
	private static int defaultOrder(int type) {
		// Mirrors the default in loadItems: Bluetooth counts toward the position only when a
		// controller exists, while every other listed type counts whether or not loadItems created
		// an item for it.
		int order = 0;
		for (int id : BatteryApplication.IDS) {
			if (id == type) {
				return order;
			}
			if (id != SettingItemFactory.BT_TYPE || BluetoothMode.getInstance().hasController()) {
				order++;
			}
		}
		// Reached only for a type not listed in IDS. In onReceive, -1 means there is no tile and
		// the redraw is skipped.
		return -1;
	}

	/**
	 * Writes one tile into widgetViews: its label, a click broadcast carrying type and order, and
	 * an icon chosen from the live state of that setting. Nothing is sent to the widget host here,
	 * so the caller must follow with updateAppWidget or pushWidgetUpdates.
	 */
	private static void bindItem(SettingItem item, Context context) {
		// Orders of 10 or more have no slot in the id arrays, so such items are skipped entirely.
		if (item.getOrder() >= textIds.length) {
			return;
		}
		
		widgetViews.setTextViewText(textIds[item.getOrder()], item.getLabel());
		Intent intent = new Intent("android.intent.action.BATTERY_WIDGET_ACTION");
		intent.putExtra("android.intent.extra.EXTRA_TYPE", item.getType());
		intent.putExtra("android.intent.extra.EXTRA_INDEX", item.getOrder());
		// Request code 1000 plus order gives each slot its own PendingIntent. The intents differ
		// only in extras, which PendingIntent matching ignores, so a shared code would let
		// FLAG_UPDATE_CURRENT overwrite one tile's extras with another's. Slot 3, for example,
		// uses 1003, apart from the codes 1 to 4 used by the shortcut buttons.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1000 + item.getOrder(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widgetViews.setOnClickPendingIntent(linearLayoutIds[item.getOrder()], pendingIntent);
		
		if (item.getType() == SettingItemFactory.WIFI_TYPE) { // Wi-Fi
			// Disabled, disabling and unknown show the normal icon, and enabled and enabling show
			// the active icon, so a transition already shows its target state. Any other value
			// leaves the previous image in place.
			int wifiState = WifiController.getInstance().getWifiState();
			if (wifiState == WifiManager.WIFI_STATE_DISABLED
					|| wifiState == WifiManager.WIFI_STATE_DISABLING
					|| wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			} else if (wifiState == WifiManager.WIFI_STATE_ENABLED
					|| wifiState == WifiManager.WIFI_STATE_ENABLING) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
			}
		}  else if (item.getType() == SettingItemFactory.BT_TYPE) { // Bluetooth
			// Same pattern as Wi-Fi: off-side states and -1 give the normal icon, and on-side and
			// connecting states give the active icon. Unlisted values leave the image unchanged.
			int state = BluetoothMode.getInstance().getState();
			if (state == BluetoothAdapter.STATE_OFF
					|| state == BluetoothAdapter.STATE_DISCONNECTING
					|| state == BluetoothAdapter.STATE_TURNING_OFF
					|| state == -1
					|| state == BluetoothAdapter.STATE_DISCONNECTED) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			} else if (state == BluetoothAdapter.STATE_ON
					|| state == BluetoothAdapter.STATE_CONNECTED
					|| state == BluetoothAdapter.STATE_CONNECTING
					|| state == BluetoothAdapter.STATE_TURNING_ON){
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
			}
		} else if (item.getType() == SettingItemFactory.AIRPLANE_TYPE) { // airplane mode
			if (AirplaneMode.getInstance().isEnabled()) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
			} else {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (item.getType() == SettingItemFactory.AUTOSYNC_TYPE) { // sync
			// The tile is active only when both the background data setting and sync are on; if
			// either is off, it shows the normal icon.
			if (SyncController.getInstance().getBackgroundDataSetting()) {
				if (SyncController.getInstance().isSyncEnabled()) {
					widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
				} else {
					widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
				}
			} else {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (item.getType() == SettingItemFactory.WIFI_HS_TYPE) { // Wi-Fi hotspot
			// Hotspot states are compared as raw integers. The first group selects the active
			// icon, the second the normal icon, and any other value leaves the image unchanged.
			int apState = WifiApController.getInstance().getWifiApState();
			if (apState == 3
					|| apState == 2
					|| apState == 13
					|| apState == 12) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
			} else if (apState == 1
					|| apState == 0
					|| apState == 4
					|| apState == 11
					|| apState == 10
					|| apState == 14) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			}
        } else if (item.getType() == SettingItemFactory.GPS_TYPE) { // GPS
        	if (GpsMode.getInstance().isGpsEnabled()) {
        		widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
        	} else {
        		widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
        	}
	    } else if (item.getType() == SettingItemFactory.MOBILE_DATA_TYPE) { // mobile data
	    	if (MobileDataMode.getInstance().isDataEnabled()) {
	    		widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
	    	} else {
	    		widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
	    	}
		} else if (item.getType() == SettingItemFactory.TIMEOUT_PREVIEW_TYPE) { // screen timeout
	        // Timeout, volume and master volume tiles open dialogs rather than toggling, so they
	        // always show the active icon.
	        widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
		} else if (item.getType() == SettingItemFactory.VOLUME_TYPE) { // volume
	        widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
		} else if (item.getType() == SettingItemFactory.RINGMODE_TYPE) { // ringer mode
			// Silent shows the silent drawable. Normal ringing shows either sound-with-vibrate or
			// plain sound, depending on the vibrate setting. Any other ringer mode falls to the
			// vibrate drawable. This branch uses fixed drawables instead of the item's own icons.
			int ringerMode = SoundMode.getInstance().getRingerMode();
			int vibrateMode = SoundMode.getInstance().getVibrateMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], R.drawable.ic_silent);
			} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if (vibrateMode == AudioManager.VIBRATE_SETTING_ON) {
					widgetViews.setImageViewResource(imageIds[item.getOrder()], R.drawable.ic_vibro_sound);
				} else {
					widgetViews.setImageViewResource(imageIds[item.getOrder()], R.drawable.ic_sound);
				}
			} else {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], R.drawable.ic_vibro);
			}
		} else if (item.getType() == SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE) { // brightness
			// The icon reflects only whether automatic brightness is on, not the brightness level.
			if (BrightnessMode.getInstance().isAutoBrightness()) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
			} else {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (item.getType() == SettingItemFactory.MASTER_VOLUME_TYPE) { // master volume
	        widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
		} else if (item.getType() == SettingItemFactory.AUTOROTATE_TYPE) { // auto rotation
			if (AutoRotationMode.getInstance().isAutoRotation()) {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconActive());
			} else {
				widgetViews.setImageViewResource(imageIds[item.getOrder()], item.getIconNormal());
			}
		}
		
	}
	
	/**
	 * Replaces the shared widgetViews with a fresh layout, so tiles bound earlier are discarded
	 * and all tiles are rebound from scratch. The four shortcut buttons start the same activity
	 * and differ only in which boolean extra they set. Distinct request codes 1 to 4 keep their
	 * PendingIntents from replacing each other.
	 */
	private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
        
        Intent mainActivityIntent = new Intent("android.intent.action.VIEW");
        mainActivityIntent.setClassName("com.elravia.battery", "com.elravia.battery.BatteryManagerActivity");
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.putExtra("android.intent.extra.EXTRA_RUN_APP", true);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 1, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.mainWidgetImage, mainPendingIntent);
        
        Intent defenseActivityIntent = new Intent("android.intent.action.VIEW");
        defenseActivityIntent.setClassName("com.elravia.battery", "com.elravia.battery.BatteryManagerActivity");
        defenseActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        defenseActivityIntent.putExtra("android.intent.extra.EXTRA_RUN_DEFENSE", true);
        PendingIntent defensePendingIntent = PendingIntent.getActivity(context, 2, defenseActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.defenceWidgetImage, defensePendingIntent);

        Intent switchActivityIntent = new Intent("android.intent.action.VIEW");
        switchActivityIntent.setClassName("com.elravia.battery", "com.elravia.battery.BatteryManagerActivity");
        switchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switchActivityIntent.putExtra("android.intent.extra.EXTRA_RUN_SWITCH", true);
        PendingIntent switchPendingIntent = PendingIntent.getActivity(context, 3, switchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.swtichWidgetImage, switchPendingIntent);

        Intent statisticsActivityIntent = new Intent("android.intent.action.VIEW");
        statisticsActivityIntent.setClassName("com.elravia.battery", "com.elravia.battery.BatteryManagerActivity");
        statisticsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        statisticsActivityIntent.putExtra("android.intent.extra.EXTRA_RUN_STATISTICS", true);
        PendingIntent statisticsPendingIntent = PendingIntent.getActivity(context, 4, statisticsActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.statisticsWidgetImage, statisticsPendingIntent);
                
        // The order of these two calls matters: refreshItems reads the items and screenHeight that
        // loadItems fills.
        loadItems(context);
        refreshItems(context);
		
		// Sends the complete views for this one instance.
		appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
	}
	
	/**
	 * Finds every instance of this provider and rebuilds each through updateWidget, which reloads
	 * items and preferences for each instance. A null id array is skipped, and an empty one makes
	 * no calls.
	 */
	private static void refreshAllWidgets(Context context) {
        widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName("com.elravia.battery", BatteryAppWidgetProvider.class.getName());
        int[] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
        if(appWidgetIds != null){
            for (int appWidgetId : appWidgetIds) {
    			updateWidget(context, widgetManager, appWidgetId);
           }
        }
    }

	/**
	 * Acts on a tapped tile by its type. On/off settings are flipped through their controllers,
	 * dialog-style settings open a dialog, and sync and GPS may route to WidgetActivity instead.
	 * Every path that does not return early ends in refreshAllWidgets, so all instances are
	 * redrawn from current state.
	 */
	private static void toggleItem(SettingItem item, Context context) {
		if (item.getType() == SettingItemFactory.WIFI_TYPE) { // Wi-Fi
			// Disabled or disabling turns Wi-Fi on, and enabled or enabling turns it off. A
			// SecurityException and any other exception each show their own long error toast
			// instead of propagating. The unknown state only shows an info toast.
			int wifiState = WifiController.getInstance().getWifiState();
			if (wifiState == WifiManager.WIFI_STATE_DISABLED
					|| wifiState == WifiManager.WIFI_STATE_DISABLING) {
				try {
					WifiController.getInstance().setWifiEnabled(true);
				} catch (SecurityException e) {
					CustomizeToast.makeText(context, R.string.wifi_switch_permission,
							Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
				} catch (Exception e) {
					CustomizeToast.makeText(context, R.string.switch_wifi_error,
							Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
				}
			} else if (wifiState == WifiManager.WIFI_STATE_ENABLED
					|| wifiState == WifiManager.WIFI_STATE_ENABLING) {
				try {
					WifiController.getInstance().setWifiEnabled(false);
				} catch (SecurityException e) {
					CustomizeToast.makeText(context, R.string.wifi_switch_permission,
							Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
				} catch (Exception e) {
					CustomizeToast.makeText(context, R.string.switch_wifi_error,
							Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
				}
			} else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                CustomizeToast.makeText(context, R.string.wifi_error_info,
						Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
            }
		}  else if (item.getType() == SettingItemFactory.BT_TYPE) { // Bluetooth
			// Uses the same state grouping as bindItem, so the tile's icon and the tap's effect
			// agree. Failures show short error toasts rather than propagating.
			int state = BluetoothMode.getInstance().getState();
			if (state == BluetoothAdapter.STATE_OFF
					|| state == BluetoothAdapter.STATE_DISCONNECTING
					|| state == BluetoothAdapter.STATE_TURNING_OFF
					|| state == -1
					|| state == BluetoothAdapter.STATE_DISCONNECTED) {
				try {
					BluetoothMode.getInstance().setEnabled(true, false);
				} catch (SecurityException e) {
					CustomizeToast.makeText(context, R.string.bluetooth_switch_permission,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				} catch (Exception e) {
					CustomizeToast.makeText(context, R.string.switch_bluetooth_error,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				}						
			} else if (state == BluetoothAdapter.STATE_ON
					|| state == BluetoothAdapter.STATE_CONNECTED
					|| state == BluetoothAdapter.STATE_CONNECTING
					|| state == BluetoothAdapter.STATE_TURNING_ON){
				try {
					BluetoothMode.getInstance().setEnabled(false, false);
				} catch (SecurityException e) {
					CustomizeToast.makeText(context, R.string.bluetooth_switch_permission,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				} catch (Exception e) {
					CustomizeToast.makeText(context, R.string.switch_bluetooth_error,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				}
			}
		} else if (item.getType() == SettingItemFactory.AIRPLANE_TYPE) { // airplane mode
			AirplaneMode.getInstance().toggle();
		} else if (item.getType() == SettingItemFactory.AUTOSYNC_TYPE) { // sync
			// Asks the package manager which receivers handle the sync controller's widget intent,
			// and opens WidgetActivity when there are none. Otherwise the sync state is updated
			// directly when the exported flag is set or background data is on, and WidgetActivity
			// is opened in any other case.
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resoleInfoList = packageManager.queryBroadcastReceivers(
					SyncController.getInstance().getWidgetIntent(),
	                0);
	        ResolveInfo info = null;
	        boolean exported = false; 
	        if (resoleInfoList == null || resoleInfoList.isEmpty()) {
				openWidgetActivity(item, context);
	        } else {
	        	// Each pass overwrites exported and null entries are skipped, so only the last
	        	// non-null entry decides it; for [exported, not exported] the result is false.
	        	for (Iterator<ResolveInfo> iter = resoleInfoList.iterator(); iter.hasNext();) {
	        		info = iter.next();
	        		if(info != null) {
	        			exported = info.activityInfo == null ? false : info.activityInfo.exported;
	        		}
				}
	        	
	        	if (exported) {
					SyncController.getInstance().updateSyncState();
	        	} else {
	        		if(!exported && SyncController.getInstance().getBackgroundDataSetting()) {
	        			SyncController.getInstance().updateSyncState();
	        		} else {
	        			openWidgetActivity(item, context);
	        		}
	        	}
	        }
		} else if (item.getType() == SettingItemFactory.WIFI_HS_TYPE) { // Wi-Fi hotspot
			int apState = WifiApController.getInstance().getWifiApState();
			if (apState == 1 || apState == 0 || apState == 4
					|| apState == 11 || apState == 10 || apState == 14) {
				WifiApController.getInstance().setWifiApEnabled(true);
			} else if (apState == 3 || apState == 2 || apState == 13 || apState == 12) {
				WifiApController.getInstance().setWifiApEnabled(false);
			}
        } else if (item.getType() == SettingItemFactory.GPS_TYPE) { // GPS
        	// Uses the same receiver lookup as sync. GPS is handled in place only when the last
        	// receiver is exported and the platform is older than Honeycomb. On Honeycomb or
        	// later, or with no receivers, the fallback activity opens.
        	PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resoleInfoList = packageManager.queryBroadcastReceivers(
					GpsMode.getInstance().createWidgetIntent(),
	                0);
	        ResolveInfo info = null;
	        boolean exported = false; 
	        if (resoleInfoList == null || resoleInfoList.isEmpty()) {
				openWidgetActivityFallback(item, context);
	        } else {
	        	for (Iterator<ResolveInfo> iter = resoleInfoList.iterator(); iter.hasNext();) {
	        		info = iter.next();
	        		if(info != null) {
	        			exported = info.activityInfo == null ? false : info.activityInfo.exported;
	        		}
				}
	        	
	        	int currentVersion = android.os.Build.VERSION.SDK_INT;
	        	if (exported && currentVersion < Build.VERSION_CODES.HONEYCOMB) {
	        		// Both branches call requestRefresh, so the current GPS reading does not
	        		// change which call is made.
	        		if (GpsMode.getInstance().isGpsEnabled()) {
	        			GpsMode.getInstance().requestRefresh();
	        		} else {
	        			GpsMode.getInstance().requestRefresh();
	        		}
	        	} else {
	        		openWidgetActivityFallback(item, context);
	        	}
	        }
        } else if ((item.getType() == SettingItemFactory.MOBILE_DATA_TYPE)) { // mobile data
        	// From Honeycomb on, a SIM in the absent or unknown state shows an alert toast and
        	// returns early, which also skips the widget refresh at the end.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		TelephonyManager tm =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
        			CustomizeToast.makeText(context,
        					R.string.unable_to_open_the_mobile_data_interface,
        					Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
        			return;
        		}
    		}
        	
        	// Sets mobile data to the opposite of its current reading.
        	if (MobileDataMode.getInstance()
					.isDataEnabled()) {
				MobileDataMode.getInstance()
				.setDataEnabled(false);
			} else {
				MobileDataMode.getInstance()
				.setDataEnabled(true);
			}
        } else if (item.getType() == SettingItemFactory.TIMEOUT_PREVIEW_TYPE) { // screen timeout
        	// Each tap builds a new dialog from the receiver's context; the volume, ringer,
        	// brightness and master volume branches follow the same steps.
        	TimeoutDialog timeoutDialog = new TimeoutDialog(context);
			if (!timeoutDialog.isShowing()) {
	  			  timeoutDialog.show();
	  		}
		} else if (item.getType() == SettingItemFactory.VOLUME_TYPE) { // volume
			VolumeDialog volumeDialog = new VolumeDialog(context);
			if (!volumeDialog.isShowing()) {
	  			  volumeDialog.show();
	  		}
		} else if (item.getType() == SettingItemFactory.RINGMODE_TYPE) { // ringer mode
			RingerDialog ringerDialog = new RingerDialog(context);
			if (!ringerDialog.isShowing()) {
	  			  ringerDialog.show();
	  		}
		} else if (item.getType() == SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE) { // brightness
	        BrightnessDialog brightnessDialog = new BrightnessDialog(context);
			if (!brightnessDialog.isShowing()) {
	  			  brightnessDialog.show();
	  		}
		} else if (item.getType() == SettingItemFactory.MASTER_VOLUME_TYPE) { // master volume
			MasterVolumeDialog masterVolumeDialog = new MasterVolumeDialog(context);
			if (!masterVolumeDialog.isShowing()) {
				masterVolumeDialog.show();
	  		}
		} else if (item.getType() == SettingItemFactory.AUTOROTATE_TYPE) { // auto rotation
			// Sets auto rotation to the opposite of its current reading.
			if (AutoRotationMode.getInstance().isAutoRotation()) {
				AutoRotationMode.getInstance()
				.setAutoRotation(false);
			} else {
				AutoRotationMode.getInstance()
				.setAutoRotation(true);
			}
		}

		// Rebuilds every instance from current state; the state broadcasts handled in onReceive
		// can redraw single tiles again afterwards.
		refreshAllWidgets(context);
	}
	
	 /**
	  * Sends the current shared widgetViews to every instance of this provider without rebuilding
	  * it. It is used after bindItem changes one tile, so each instance receives only what this
	  * process has applied to widgetViews since it was last created.
	  */
	 private static void pushWidgetUpdates(Context context) {
	        widgetManager = AppWidgetManager.getInstance(context);
	        ComponentName componentName = new ComponentName("com.elravia.battery", BatteryAppWidgetProvider.class.getName());
	        int[] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
	        if(appWidgetIds != null){
	            for (int appWidgetId : appWidgetIds) {
	    			widgetManager.updateAppWidget(appWidgetId, widgetViews);
	           }
	        }
	    }

	 /**
	  * Hands the item's controls and type to WidgetActivity through its static fields, which must
	  * be set before the activity starts. NEW_TASK is needed because the context here is the
	  * receiver's, not an activity's. CLEAR_TOP clears activities above an existing WidgetActivity
	  * rather than stacking a second one.
	  */
	 private static void openWidgetActivity(final SettingItem item, final Context context) {
		WidgetActivity.settingsIntents = item.buildControl(false);
        WidgetActivity.targetMode = item.getType();
        Intent intent = new Intent(context, WidgetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
 	}
	  
	/**
	 * Performs the same steps as openWidgetActivity; the GPS path calls this one.
	 */
	private static void openWidgetActivityFallback(final SettingItem item, final Context context) {
		WidgetActivity.settingsIntents = item.buildControl(false);
        WidgetActivity.targetMode = item.getType();
		Intent activityIntent = new Intent(context, WidgetActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(activityIntent);
	}

	/**
	 * The delete, disable and enable callbacks only defer to the base class.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * Dispatches on the action. The widget action carries the tapped slot's type and order. Each
	 * state broadcast redraws only its own tile, with the order taken from preferences or else
	 * from defaultOrder. The update action rebuilds every instance. widgetViews is created on
	 * demand, because a broadcast can arrive before any onUpdate in this process.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if ("android.intent.action.BATTERY_WIDGET_ACTION".equals(intent.getAction())) {
			int index = intent.getIntExtra("android.intent.extra.EXTRA_INDEX", -1);
			int type = intent.getIntExtra("android.intent.extra.EXTRA_TYPE", -1);
			// Missing extras default to -1, and the tap is then ignored.
			if (index != -1 && type != -1) {
				if (widgetViews == null) {
					widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
				}
				
				// The item is rebuilt from the extras rather than looked up in items, so a tap
				// works even when items is empty in this process.
				SettingItem item = SettingItemFactory.createItem(type, index, context);
				toggleItem(item, context);
			}

		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Default lookup as in loadItems. For example, if IDS lists Bluetooth then Wi-Fi,
			// Wi-Fi's default order is 1 with a Bluetooth controller and 0 without one.
			int index = prefs.getInt(String.valueOf(SettingItemFactory.WIFI_TYPE), defaultOrder(SettingItemFactory.WIFI_TYPE));
			if (index != -1) {
				if (widgetViews == null) {
					widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
				}
				
				SettingItem item = SettingItemFactory.createItem(SettingItemFactory.WIFI_TYPE, index,
						context);
				// Only this tile is rebound. pushWidgetUpdates then sends the whole shared views,
				// so the other tiles show whatever widgetViews already holds.
				bindItem(item, context);
				pushWidgetUpdates(context);
			}

		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			BluetoothMode.getInstance();
			// With no controller there is no Bluetooth tile, so the broadcast is ignored.
			if (!BluetoothMode.getInstance().hasController()) {
				return;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int index = prefs.getInt(String.valueOf(SettingItemFactory.BT_TYPE), defaultOrder(SettingItemFactory.BT_TYPE));
			if (index != -1) {
				if (widgetViews == null) {
					widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
				}
				
				SettingItem item = SettingItemFactory.createItem(SettingItemFactory.BT_TYPE, index,
						context);
				bindItem(item, context);
				pushWidgetUpdates(context);
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int index = prefs.getInt(String.valueOf(SettingItemFactory.WIFI_HS_TYPE), defaultOrder(SettingItemFactory.WIFI_HS_TYPE));
			if (index != -1) {
				if (widgetViews == null) {
					widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
				}
				
				SettingItem item = SettingItemFactory.createItem(SettingItemFactory.WIFI_HS_TYPE, index,
						context);
				bindItem(item, context);
				pushWidgetUpdates(context);
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int index = prefs.getInt(String.valueOf(SettingItemFactory.GPS_TYPE), defaultOrder(SettingItemFactory.GPS_TYPE));
			if (index != -1) {
				if (widgetViews == null) {
					widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
				}
				
				SettingItem item = SettingItemFactory.createItem(SettingItemFactory.GPS_TYPE, index,
						context);
				bindItem(item, context);
				pushWidgetUpdates(context);
			}
		} else if ("android.intent.action.UPDATE_SYNC".equals(action) ||
				"com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int index = prefs.getInt(String.valueOf(SettingItemFactory.AUTOSYNC_TYPE), defaultOrder(SettingItemFactory.AUTOSYNC_TYPE));
			if (index != -1) {
				if (widgetViews == null) {
					widgetViews = new RemoteViews(context.getPackageName(), R.layout.batteryappwidgetlayout);
				}
				
				SettingItem item = SettingItemFactory.createItem(SettingItemFactory.AUTOSYNC_TYPE, index,
						context);
				bindItem(item, context);
				pushWidgetUpdates(context);
			}
		} else if ("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION".equals(action)) {
			// Full rebuild of every instance, reloading items and preferences.
			refreshAllWidgets(context);
		}
	}

	/**
	 * Rebuilds each requested instance. Each call replaces widgetViews, so after the loop it holds
	 * the last instance's views.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				updateWidget(context, appWidgetManager, appWidgetId);
			}
		}
	}
}
