/*
 * Exposes a slider's setting model and a call to redraw it.
 */
package com.elravia.battery.slider;

import com.elravia.battery.modes2.SettingItem;

/**
 * Slider holder interface
 * 
 * 
 */
 public interface SliderHost {
	 
	public SettingItem getModel();
	
	public void refresh();
}
