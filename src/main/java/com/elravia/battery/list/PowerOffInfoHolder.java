/*
 * A view holder that keeps a power-off row's text view for reuse through the row tag.
 */
package com.elravia.battery.list;

import android.widget.TextView;

final class PowerOffInfoHolder {

	final PowerOffInfoAdapter adapter;
	
	TextView infoText;
	
	PowerOffInfoHolder(PowerOffInfoAdapter adapter) {
		this.adapter = adapter;
	}
}
