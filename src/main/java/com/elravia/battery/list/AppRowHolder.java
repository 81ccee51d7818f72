/*
 * A view holder for one consumption row. It caches the header text, title, description, icons and
 * info text that AppConsumptionAdapter rebinds when a row is reused.
 */
package com.elravia.battery.list;

import android.widget.ImageView;
import android.widget.TextView;

final class AppRowHolder {

	final AppConsumptionAdapter adapter;
	
	TextView desc;
	ImageView appIcon;
	ImageView wrenchImage;
	ImageView shareIcon;
	TextView info;
	TextView sectionText;
	TextView title;
	
	AppRowHolder(AppConsumptionAdapter adapter) {
		this.adapter = adapter;
	}
}
