/*
 * A view holder that stores one filter row's icon, delete icon and title, so getView can reuse
 * them from the row's tag.
 */
package com.elravia.battery.list;

import android.widget.ImageView;
import android.widget.TextView;

final class AppFilterHolder {

	final AppFilterAdapter adapter;
	
	ImageView icon;
	ImageView deleteIcon;
	TextView title;
	
	AppFilterHolder(AppFilterAdapter adapter) {
		this.adapter = adapter;
	}
}
