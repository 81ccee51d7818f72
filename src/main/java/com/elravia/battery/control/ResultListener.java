/*
 * A callback that receives a SettingItem as its result.
 */
package com.elravia.battery.control;

import com.elravia.battery.modes2.SettingItem;

public interface ResultListener {
	
	 public void onResult(SettingItem item);
}
