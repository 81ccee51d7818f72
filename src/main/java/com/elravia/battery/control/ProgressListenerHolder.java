/*
 * Lazily created singleton holding one ProgressListener. setListener replaces the previous
 * listener, and getListener may return null.
 */
package com.elravia.battery.control;

public final class ProgressListenerHolder {
	
	public static ProgressListenerHolder instance;
	private ProgressListener listener;
	
	public static ProgressListenerHolder getInstance() {
		if (instance == null) {
			instance = new ProgressListenerHolder();
		}
		return instance;
	}
	
	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public final ProgressListener getListener() {
		return listener;
	}
}
