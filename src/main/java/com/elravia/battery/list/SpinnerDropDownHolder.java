/*
 * A view holder caching the checked text view of one spinner dropdown row.
 */
package com.elravia.battery.list;

import android.widget.CheckedTextView;

final class SpinnerDropDownHolder {

	final SpinnerAdapter adapter;
	
	CheckedTextView text;
	
	SpinnerDropDownHolder(SpinnerAdapter adapter) {
		this.adapter = adapter;
	}
}
