/*
 * Maps a type code to a ready SettingItem with its label string and its normal and active icon
 * resources, then stamps it with the caller's sort order. Brightness and master volume become
 * SliderItem instances with a maximum value and status icons. Ring mode and screen timeout start
 * enabled, and volume also gets a description. An unknown code returns null, and no order is set.
 */
package com.elravia.battery.modes2;

import android.content.Context;

import com.elravia.battery.R;

public final class SettingItemFactory {
	public static final int WIFI_TYPE = 1;
	public static final int GPS_TYPE = 2;
	public static final int RINGMODE_TYPE = 3;
	public static final int BRIGHTNESS_PREVIEW_TYPE = 4;
	public static final int AIRPLANE_TYPE = 5;
	public static final int BT_TYPE = 6;
	public static final int TIMEOUT_PREVIEW_TYPE = 7;
	public static final int VOLUME_TYPE = 8;
	public static final int AUTOSYNC_TYPE = 9;
	public static final int AUTOROTATE_TYPE = 10;
	/**
	 * The two settings-list codes sit at 100 and 101, apart from the per-setting codes, which run
	 * from 1 to 18 with no constant for 11, 15 or 17.
	 */
	public static final int VISIBLE_SETTINGS = 100;
	public static final int HIDDEN_SETTINGS = 101;
	public static final int MASTER_VOLUME_TYPE = 12;
	public static final int WIFI_HS_TYPE = 13;
	public static final int MOBILE_DATA_TYPE = 14;
	public static final int APP_TYPE = 16;
	public static final int SYSTEM_TYPE = 18;

	/**
	 * context supplies only the localized labels and the volume description, and every known type
	 * calls getString on it, so it must not be null.
	 */
	public static final SettingItem createItem(int type, int order, Context context) {
		SettingItem item = null;
		switch (type) {
		case WIFI_TYPE:
			item = new SettingItem(WIFI_TYPE, R.drawable.ic_wifi_n, R.drawable.ic_wifi_p,
					context.getString(R.string.wifi));
			break;
		case GPS_TYPE:
			item = new SettingItem(GPS_TYPE, R.drawable.ic_gps_n, R.drawable.ic_gps_p,
					context.getString(R.string.gps));
			break;
		case RINGMODE_TYPE:
			item = new SettingItem(RINGMODE_TYPE, R.drawable.ic_sound, R.drawable.ic_sound,
					context.getString(R.string.ring_mode));
			// Ring mode here and screen timeout below are the only items created already enabled.
			item.enable();
			break;
		case BRIGHTNESS_PREVIEW_TYPE:
			SliderItem brightnessItem = new SliderItem(BRIGHTNESS_PREVIEW_TYPE,
					R.drawable.ic_brightness_n, R.drawable.ic_brightness_p,
					context.getString(R.string.brightness), 100);
			brightnessItem.setStatusOffIcon(R.drawable.status_brightness_off);
			brightnessItem.setStatusOnIcon(R.drawable.status_brightness_on);
			item = brightnessItem;
			break;
		case AIRPLANE_TYPE:
			item = new SettingItem(AIRPLANE_TYPE, R.drawable.ic_airplane_n, R.drawable.ic_airplane_p,
					context.getString(R.string.airplane));
			break;
		case BT_TYPE:
			item = new SettingItem(BT_TYPE, R.drawable.ic_bt_n,
					R.drawable.ic_bt_p, context.getString(R.string.bluetooth));
			break;
		case TIMEOUT_PREVIEW_TYPE:
			item = new SettingItem(TIMEOUT_PREVIEW_TYPE, R.drawable.ic_screentimeout_n,
					R.drawable.ic_screentimeout_p, context.getString(R.string.screen_timeout));
			item.enable();
			break;
		case VOLUME_TYPE:
			item = new SettingItem(VOLUME_TYPE,
					R.drawable.ic_volume_control_n, R.drawable.ic_volume_control_p,
					context.getString(R.string.volume));
			item.setDescription(context.getString(R.string.volume_descr));
			break;
		case AUTOSYNC_TYPE:
			item = new SettingItem(AUTOSYNC_TYPE, R.drawable.ic_autosync_n,
					R.drawable.ic_autosync_p, context.getString(R.string.auto_sync));
			break;
		case AUTOROTATE_TYPE:
			item = new SettingItem(AUTOROTATE_TYPE, R.drawable.ic_rotate_n,
					R.drawable.ic_rotate_p, context.getString(R.string.auto_rotate));
			break;
		case VISIBLE_SETTINGS:
			// The visible settings entry reuses the airplane icons.
			item = new SettingItem(VISIBLE_SETTINGS, R.drawable.ic_airplane_n,
					R.drawable.ic_airplane_p, context.getString(R.string.visible_settings));
			break;
		case HIDDEN_SETTINGS:
			item = new SettingItem(HIDDEN_SETTINGS, R.drawable.main_battery,
					R.drawable.main_battery, context.getString(R.string.hidden_settings));
			break;
		case MASTER_VOLUME_TYPE:
			SliderItem masterVolumeItem = new SliderItem(MASTER_VOLUME_TYPE,
					R.drawable.ic_volume_n, R.drawable.ic_volume_p,
					context.getString(R.string.master_volume), 15);
			masterVolumeItem.setStatusOffIcon(R.drawable.ic_silent);
			masterVolumeItem.setStatusOnIcon(R.drawable.ic_sound);
			item = masterVolumeItem;
			break;
		case WIFI_HS_TYPE:
			item = new SettingItem(WIFI_HS_TYPE, R.drawable.ic_wifi_hs_n,
					R.drawable.ic_wifi_hs_p, context.getString(R.string.wifi_hotspot));
			break;
		case MOBILE_DATA_TYPE:
			item = new SettingItem(MOBILE_DATA_TYPE, R.drawable.ic_3g_n,
					R.drawable.ic_3g_p, context.getString(R.string.mobile_data));
			break;

		case APP_TYPE:
			item = new SettingItem(APP_TYPE, R.drawable.ic_app,
					R.drawable.ic_app, context.getString(R.string.app));
			break;
		case SYSTEM_TYPE:
			item = new SettingItem(SYSTEM_TYPE, R.drawable.ic_app,
					R.drawable.ic_app, context.getString(R.string.system));
			break;
		default:
			break;
		}
		// The null check lets an unknown type pass through the default case and come back as null
		// without throwing.
		if (item != null) {
			item.setOrder(order);
		}
		return item;
	}

}
