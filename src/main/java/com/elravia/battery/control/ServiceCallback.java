/*
 * A method-free interface, stored and returned by CallbackHolder.
 */
package com.elravia.battery.control;

public interface ServiceCallback {
	
}
