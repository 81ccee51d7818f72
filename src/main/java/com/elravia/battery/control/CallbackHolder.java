/*
 * Keeps one lazily created holder whose getCallback returns its stored ServiceCallback.
 */
package com.elravia.battery.control;

public final class CallbackHolder {
	
	public static CallbackHolder instance;
	private ServiceCallback callback;
	
	public static CallbackHolder getInstance() {
		if (instance == null) {
			instance = new CallbackHolder();
		}
		return instance;
	}
	
	public final ServiceCallback getCallback() {
		return callback;
	}
}
