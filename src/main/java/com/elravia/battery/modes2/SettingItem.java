/*
 * Describes one setting row: its type code from SettingItemFactory, a label, two icon resource
 * ids, an optional description and tip, a sort order, a level range and an enabled flag.
 * buildControl maps the type to the settings entry of the matching controller singleton.
 * getHandler lazily picks the panel class that draws the row. Items normally come from
 * SettingItemFactory.createItem, which sets the order that ItemComparator sorts by.
 */
package com.elravia.battery.modes2;

import com.elravia.battery.list.ItemGroup;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.AutoRotationMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.DisplaySettings;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncController;
import com.elravia.battery.modes.WifiApController;
import com.elravia.battery.modes.WifiController;
import com.elravia.battery.slider.AppLinkRowView;
import com.elravia.battery.slider.DefaultHandler;
import com.elravia.battery.slider.MinMaxSliderPanel;
import com.elravia.battery.slider.SettingLinkRowView;
import com.elravia.battery.slider.SliderPanel;

public class SettingItem {
	private int type;
	private String label;
	private int iconNormal;
	private int iconActive;
	private String description;
	private String tip;
	private int order;
	private SliderPanel handler;
	/**
	 * False until enable() is called, and nothing in this class sets it back to false.
	 */
	private boolean enabled;
	/**
	 * minLevel and maxLevel are plain values set through their setters, and no check keeps the
	 * minimum below the maximum.
	 */
	private int minLevel;
	private int maxLevel;
	private boolean defaultEnabled;
		
	public SettingItem(int type, int iconNormal, int iconActive, String label) {
		this.type = type;
		this.label = label;
		this.iconNormal = iconNormal;
		this.iconActive = iconActive;
		defaultEnabled = true;
	}
	
	public final int getType() {
		return type;
	}
	
	/**
	 * Returns null for any type without a case, such as APP_TYPE, SYSTEM_TYPE or the two
	 * settings-list codes. The newTask flag is passed unchanged to the controller.
	 */
	public final ItemGroup buildControl(boolean newTask) {
		ItemGroup ret = null;
		switch (type) {
			case SettingItemFactory.WIFI_TYPE:
				ret = WifiController.getInstance().getWifiIntents(newTask);
				break;
			case SettingItemFactory.GPS_TYPE:
				ret = GpsMode.getInstance().buildSettingsEntry(newTask);
				break;
			// Ring mode, volume and master volume all resolve to the same SoundMode entry.
			case SettingItemFactory.RINGMODE_TYPE:
				ret = SoundMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE:
				ret = BrightnessMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.AIRPLANE_TYPE:
				ret = AirplaneMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.BT_TYPE:
				ret = BluetoothMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.TIMEOUT_PREVIEW_TYPE:
				ret = DisplaySettings.getInstance().getDisplaySettingsIntents(newTask);
				break;
			case SettingItemFactory.VOLUME_TYPE:
				ret = SoundMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.AUTOSYNC_TYPE:
				ret = SyncController.getInstance().getSyncIntents(newTask);
				break;
			case SettingItemFactory.AUTOROTATE_TYPE:
				ret = AutoRotationMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.MASTER_VOLUME_TYPE:
				ret = SoundMode.getInstance().buildSettingsEntry(newTask);
				break;
			case SettingItemFactory.WIFI_HS_TYPE:
				ret = WifiApController.getInstance().getTetherIntents(newTask);
				break;
			case SettingItemFactory.MOBILE_DATA_TYPE:
				ret = MobileDataMode.getInstance().buildSettingsEntry(newTask);
				break;
		}
		return ret;
	}
	
	public final void setOrder(int order) {
		this.order = order; 
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final void setMinLevel(int min) {
		this.minLevel = min;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getIconNormal() {
		return iconNormal;
	}

	public final void setMaxLevel(int max) {
		this.maxLevel = max;
	}
	
	public final void setTip(String tip) {
		this.tip = tip;
	}

	public final int getIconActive() {
		return iconActive;
	}

	public final int getOrder() {
		return order;
	}

	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void enable() {
		enabled = true;
	}
	
	public final String getDescription() {
		return description;
	}

	/**
	 * Builds the handler on the first call and keeps it, so later calls return the same panel
	 * object. For example, BRIGHTNESS_PREVIEW_TYPE (4) creates a MinMaxSliderPanel once, and every
	 * later call returns that panel. Slider types get the min/max panel, app and system types get
	 * the app link row, type 17 and volume get the setting link row, and every other type gets the
	 * default handler.
	 */
	public final SliderPanel getHandler() {
		if (handler == null) {
			switch (type) {
				case SettingItemFactory.APP_TYPE:
					handler = new AppLinkRowView();
					break;
				case SettingItemFactory.BRIGHTNESS_PREVIEW_TYPE:
					handler = new MinMaxSliderPanel();
					break;
				// No constant in SettingItemFactory equals 17, so this case is matched only when a
				// caller passes that code to the constructor directly.
				case 17:
					handler = new SettingLinkRowView();
					break;
				case SettingItemFactory.VOLUME_TYPE:
					handler = new SettingLinkRowView();
					break;
				case SettingItemFactory.MASTER_VOLUME_TYPE:
					handler = new MinMaxSliderPanel();
					break;
				case SettingItemFactory.SYSTEM_TYPE:
					handler = new AppLinkRowView();
					break;
				default:
					handler =  new DefaultHandler();
					break;
			}
		}
		return handler;
	}
	
	public final String getTip() {
		return tip;
	}

	public final int getMinLevel() {
		return minLevel;
	}

	public final int getMaxLevel() {
		return maxLevel;
	}
}
