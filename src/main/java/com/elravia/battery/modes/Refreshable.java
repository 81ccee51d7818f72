package com.elravia.battery.modes;

/**
 * Interface to expose a toggle refresh() call.
 * 
 */
public interface Refreshable {
	/**
	 * Called to ask a toggle to update itself; takes and returns nothing.
	 */
	void refresh();
}
