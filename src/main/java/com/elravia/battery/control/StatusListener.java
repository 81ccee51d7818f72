/*
 * Callbacks that report a Selectable being added or removed.
 */
package com.elravia.battery.control;

import com.elravia.battery.list.Selectable;

public interface StatusListener {

	public void onAdded(Selectable item);
	
	public void onRemoved(Selectable item);
}
