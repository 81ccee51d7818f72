/*
 * A view holder caching the text view of the closed spinner's row.
 */
package com.elravia.battery.list;

import android.widget.TextView;

final class SpinnerItemHolder {

	SpinnerItemHolder(SpinnerAdapter adapter) {
		this.adapter = adapter;
	}
	
	final SpinnerAdapter adapter;
	
	TextView text;
}
