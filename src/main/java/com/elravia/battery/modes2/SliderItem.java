/*
 * Adds a slider range and status icons to SettingItem, and the factory uses it for the brightness
 * and master volume items. The maximum is fixed at construction. The current value starts at 0 and
 * has no setter here. The status and extra icons stay 0 until their setters are called.
 */
package com.elravia.battery.modes2;

public final class SliderItem extends SettingItem {
	private int currentValue = 0;
	private int maxValue;
	private int extraIcon;
	private int statusOffIcon;
	private int statusOnIcon;

	public SliderItem(int type, int iconNormalId, int iconActiveId,
			String label, int max) {
		super(type, iconNormalId, iconActiveId, label);
		maxValue = max;
	}

	public final void setExtraIcon(int extraIcon) {
		this.extraIcon = extraIcon;
	}

	public final void setStatusOffIcon(int statusOffIcon) {
		this.statusOffIcon = statusOffIcon;
	}

	public final void setStatusOnIcon(int statusOnIcon) {
		this.statusOnIcon = statusOnIcon;
	}

	public final int getExtraIcon() {
		return extraIcon;
	}

	public final int getMaxValue() {
		return maxValue;
	}

	public final int getCurrentValue() {
		return currentValue;
	}

	public final int getStatusOffIcon() {
		return statusOffIcon;
	}

	public final int getStatusOnIcon() {
		return statusOnIcon;
	}
}
