/*
 * A final class with a public no-argument constructor and no state or behavior.
 */
package com.elravia.battery;

public final class EmptyHolder {
	public EmptyHolder() {}
} // end EmptyHolder class
